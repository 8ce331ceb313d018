/*
 * Robolectric tests of the LocationHelper plugin's get, reg, gps and stop actions as the page
 * calls them. Setup opens the main page, stores a user name and session id in the app and enables
 * the GPS provider with a fixed last-known position. A shadow Geocoder turns any position into one
 * fixed address line. The tests read the page's callbacks and the requests reaching the test
 * server.
 */
package com.zaldetor.android.common.plugins;

import static com.zaldetor.shenrioa.AppTestSupport.app;
import static com.zaldetor.shenrioa.AppTestSupport.callback;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.zaldetor.shenrioa.AppTestSupport.MainPage;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;


/** LocationHelper: get, reg (once per 30 minutes), gps and stop, with a position on the LocationManager. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationHelperTest.ShadowPlaceGeocoder.class)
public class LocationHelperTest {

    /** The address service: every position lies on the same square. */
    @Implements(Geocoder.class)
    public static class ShadowPlaceGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.CHINA);
            address.setAddressLine(0, "上海市人民广场");
            return Collections.singletonList(address);
        }
    }

    @Rule
    public final MainPage mainPage = new MainPage();

    @Before
    public void setUp() throws Exception {
        mainPage.open();
        // The user name and session id set here are the ones the reg request is expected to carry.
        app().setUserName("li");
        app().setJsessionId("J1");

        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.25);
        fix.setLongitude(121.5);
        fix.setAccuracy(12);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The plugin gets this fix at 31.25, 121.5 with an accuracy of 12.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    private String result(String id, String text) throws Exception {
        return callback(mainPage.page, id, text);
    }

    @Test
    public void getGivesThePositionAndAddress() throws Exception {
        mainPage.bridge.exec("LocationHelper", "get", "g1", "[50]");
        String got = result("g1", "latitude");
        // The callback must hold the fix's coordinates, the locType and the geocoded address.
        assertTrue(got, got.contains("\"latitude\":31.25") && got.contains("\"longitude\":121.5")
                && got.contains("\"locType\":61") && got.contains("\"addrStr\":\"上海市人民广场\""));
    }

    @Test
    public void aSecondGetBeforeTheFirstFixGetsItsOwnFix() throws Exception {
        mainPage.bridge.exec("LocationHelper", "get", "a1", "[50]");
        // The second get is issued before the first has answered.
        mainPage.bridge.exec("LocationHelper", "get", "a2", "[50]");
        // The second get still gets its own callback with a position.
        assertTrue(result("a2", "latitude").contains("\"latitude\":31.25"));
    }

    @Test
    public void regSendsThePositionOncePer30Minutes() throws Exception {
        mainPage.bridge.exec("LocationHelper", "reg", "r1", "[50]");
        result("r1", "latitude");
        // reg sends the position to the server, and this waits for that request.
        String reg = mainPage.server.await("locationReg");
        // The session id rides in the path as ;jsessionid=, followed by the user name, the address
        // and the coordinates as query parameters.
        assertTrue(reg, reg.startsWith("GET /mobile/mobileAction!locationReg.action;jsessionid=J1?userName=li&addrStr=")
                && reg.contains("&lat=31.25&lng=121.5"));
        // Requests counted before the second reg.
        int before = mainPage.server.requests.size();
        mainPage.bridge.exec("LocationHelper", "reg", "r2", "[50]");
        // Waits, then runs the main looper's pending tasks so any send the second reg queued would
        // have happened.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // An unchanged count shows the second reg within 30 minutes sent nothing.
        assertEquals(before, mainPage.server.requests.size());
    }

    @Test
    public void gpsNeedsTheProviderAndStopAnswers() throws Exception {
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        // With GPS disabled, the gps action fails with status 9.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        mainPage.bridge.exec("LocationHelper", "gps", "p1", "[50]");
        assertTrue(result("p1", "GPS").startsWith("javascript:cordova.callbackFromNative(\"p1\",9,"));
        mainPage.bridge.exec("LocationHelper", "stop", "s1", "[]");
        // stop answers status 1 with the number 200.
        assertEquals("javascript:cordova.callbackFromNative(\"s1\",1,200,false);", result("s1", ","));
    }
}
