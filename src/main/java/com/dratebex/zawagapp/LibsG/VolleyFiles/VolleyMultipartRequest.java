package com.dratebex.zawagapp.LibsG.VolleyFiles;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * Volley request sent as multipart/form-data: the text fields come from getParams() and the files
 * from getByteData(), both overridden by the caller. The raw NetworkResponse is delivered to the
 * listener.
 */
public class VolleyMultipartRequest extends Request<NetworkResponse> {
    private static final String TWO_HYPHENS = "--";
    private static final String LINE_END = "\r\n";
    private final String boundary = "apiclient-" + System.currentTimeMillis();

    private Response.Listener<NetworkResponse> mListener;

    public VolleyMultipartRequest(int method, String url,
                                  Response.Listener<NetworkResponse> listener,
                                  Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.mListener = listener;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data;boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            String encoding = getParamsEncoding();
            // Text fields; a null name or value is left out.
            Map<String, String> params = getParams();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    if (entry.getKey() == null || entry.getValue() == null) {
                        continue;
                    }
                    writeString(bos, TWO_HYPHENS + boundary + LINE_END, encoding);
                    writeString(bos, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END, encoding);
                    writeString(bos, "Content-Type: text/plain; charset=" + encoding + LINE_END, encoding);
                    writeString(bos, LINE_END, encoding);
                    writeString(bos, entry.getValue() + LINE_END, encoding);
                }
            }
            // File parts; a part without bytes is left out.
            Map<String, DataPart> data = getByteData();
            if (data != null) {
                for (Map.Entry<String, DataPart> entry : data.entrySet()) {
                    DataPart part = entry.getValue();
                    if (entry.getKey() == null || part == null || part.getContent() == null) {
                        continue;
                    }
                    String fileName = part.getFileName() == null ? entry.getKey() : part.getFileName();
                    writeString(bos, TWO_HYPHENS + boundary + LINE_END, encoding);
                    writeString(bos, "Content-Disposition: form-data; name=\"" + entry.getKey()
                            + "\"; filename=\"" + fileName + "\"" + LINE_END, encoding);
                    writeString(bos, "Content-Type: " + part.getType() + LINE_END, encoding);
                    writeString(bos, LINE_END, encoding);
                    bos.write(part.getContent());
                    writeString(bos, LINE_END, encoding);
                }
            }
            writeString(bos, TWO_HYPHENS + boundary + TWO_HYPHENS + LINE_END, encoding);
            return bos.toByteArray();
        } catch (IOException e) {
            VolleyLog.e("VolleyMultipartRequest: could not build the body: %s", e.toString());
        }
        return null;
    }

    private static void writeString(ByteArrayOutputStream bos, String s, String encoding) throws UnsupportedEncodingException {
        byte[] bytes = s.getBytes(encoding);
        bos.write(bytes, 0, bytes.length);
    }

    /**
     * Files to send, by form field name. Overridden by the caller; none by default.
     */
    protected Map<String, DataPart> getByteData() throws AuthFailureError {
        return null;
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }

    @Override
    public void cancel() {
        super.cancel();
        // A cancelled request never calls back, and no longer holds the caller.
        mListener = null;
    }

    /**
     * One file of the upload: its file name, bytes and mime type. An empty mime type is taken
     * from the bytes (JPEG, PNG, GIF, WebP), else application/octet-stream.
     */
    public static class DataPart {
        private final String fileName;
        private final byte[] content;
        private final String type;

        public DataPart(String name, byte[] data, String mimeType) {
            fileName = name;
            content = data;
            type = (mimeType == null || mimeType.isEmpty()) ? guessType(data) : mimeType;
        }

        String getFileName() {
            return fileName;
        }

        byte[] getContent() {
            return content;
        }

        String getType() {
            return type;
        }

        private static String guessType(byte[] d) {
            if (d != null) {
                if (d.length >= 3 && (d[0] & 0xFF) == 0xFF && (d[1] & 0xFF) == 0xD8 && (d[2] & 0xFF) == 0xFF) {
                    return "image/jpeg";
                }
                if (d.length >= 8 && (d[0] & 0xFF) == 0x89 && d[1] == 'P' && d[2] == 'N' && d[3] == 'G') {
                    return "image/png";
                }
                if (d.length >= 6 && d[0] == 'G' && d[1] == 'I' && d[2] == 'F' && d[3] == '8') {
                    return "image/gif";
                }
                if (d.length >= 12 && d[0] == 'R' && d[1] == 'I' && d[2] == 'F' && d[3] == 'F'
                        && d[8] == 'W' && d[9] == 'E' && d[10] == 'B' && d[11] == 'P') {
                    return "image/webp";
                }
            }
            return "application/octet-stream";
        }
    }
}
