package com.dratebex.zawagapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTestCase {

    @Test
    public void withoutASessionStartShowsItsButtonsAndLoginOpensLogin() {
        Start start = Robolectric.buildActivity(Start.class).setup().get();
        View login = start.findViewById(R.id.LoginButton);
        assertEquals(View.VISIBLE, login.getVisibility());
        assertEquals(View.VISIBLE, start.findViewById(R.id.NewAccountButton).getVisibility());

        login.performClick();
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(Login.class.getName(), next.getComponent().getClassName());
    }
}
