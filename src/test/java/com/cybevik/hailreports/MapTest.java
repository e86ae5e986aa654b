package com.cybevik.hailreports;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapTest {

    @Test
    public void iconsRoundUpToTheNextBucketOfTheirType() {
        MainActivity map = Robolectric.buildActivity(MainActivity.class).setup().get();
        String[][] cases = {
                {"hail", "25", "hail25"}, {"hail", "175", "hail175"}, {"hail", "176", "hail200"},
                {"hail", "275", "hail275"}, {"hail", "276", "hail425"},
                {"wind", "0", "wind0"}, {"wind", "1", "wind35"}, {"wind", "35", "wind35"},
                {"wind", "36", "wind40"}, {"wind", "130", "wind130"}, {"wind", "131", "wind135"},
                {"torn", "300", "torn0"},
        };
        for (String[] c : cases) {
            String drawn = shadowOf(map.returnIcon(Integer.parseInt(c[1]), c[0])).getDescription();
            assertEquals(c[0] + " " + c[1], true, drawn.endsWith("drawable/" + c[2]));
        }
    }
}
