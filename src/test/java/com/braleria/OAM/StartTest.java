/*
 * Checks app start with no one signed in: the splash screen shows its video view, then hands over
 * to the landing screen.
 */
package com.braleria.OAM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.VideoView;

import com.braleria.OAM.BookAppointments.Splash;
import com.braleria.OAM.mActivity.LandingScreenActivity;

import org.junit.Test;

public class StartTest extends AppTest {

    @Test
    public void splashShowsItsVideoThenTheLandingScreenWhenNobodyIsSignedIn() {
        Splash splash = launch();
        VideoView video = splash.findViewById(R.id.videoView);
        assertEquals(View.VISIBLE, video.getVisibility());

        LandingScreenActivity landing = next(splash, LandingScreenActivity.class);
        // Splash must finish itself on handing over, so Back from the landing screen cannot return
        // to it.
        assertTrue(splash.isFinishing());
        System.out.println("start: Splash showed its video, then opened " + landing.getClass().getSimpleName());
    }
}
