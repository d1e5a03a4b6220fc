/*
 * Declares an empty public class with no fields or methods.
 */
package com.dratebex.zawagapp.LibsG.VolleyFiles;

public class MultipartRequest {
}
