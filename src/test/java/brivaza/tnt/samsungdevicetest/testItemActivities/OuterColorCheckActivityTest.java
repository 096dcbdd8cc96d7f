/*
 * Robolectric checks that the colour screen shows the colour named by two letters of the
 * ril.product_code system property, using a fresh screen for each call to colourOf.
 */
package brivaza.tnt.samsungdevicetest.testItemActivities;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

import brivaza.tnt.samsungdevicetest.R;
import brivaza.tnt.samsungdevicetest.TestItemManager;

@RunWith(RobolectricTestRunner.class)
public class OuterColorCheckActivityTest {

    /**
     * Returns the colour label of a screen opened after setting the product code; null leaves the
     * property as it was.
     */
    private static String colourOf(String productCode) {
        if (productCode != null) ShadowSystemProperties.override("ril.product_code", productCode);
        OuterColorCheckActivity activity =
                Screens.open(OuterColorCheckActivity.class, TestItemManager.TEST_OCTA_COLOR);
        return ((TextView) activity.findViewById(R.id.color_original_color)).getText().toString();
    }

    @Test
    public void showsTheColourOfTheProductCode() {
        assertEquals("Black", colourOf("SM-G960FZKDXXV"));
    }

    @Test
    public void theColourTableAndCodesWithoutAColour() {
        String[] table = {"ZS Silver", "VS Silver", "ZW White", "ZA Gray", "ZD Gold", "ZB Blue", "ZH Green",
                "YZ Green", "ZI Pink", "ZN Brown", "PN Brown", "BS Brown", "ZO Orange", "ZP Purple",
                "LP Purple", "ZR Red", "ZV Violet", "ZY Yellow", "ZE Beige", "QQ Unknown"};
        for (String row : table) {
            // The two letters after "SM-G960F" are the colour code. Each row's name is the
            // expected text, and the row itself is the failure message. "QQ" maps to no colour and
            // shows Unknown.
            assertEquals(row, row.substring(3), colourOf("SM-G960F" + row.substring(0, 2) + "DXXV"));
        }
        // The mistake: a product code too short to hold the colour, and none at all.
        assertEquals("Unknown", colourOf("SM-G960FZK"));
        // Removes the override so the property is absent for the next screen.
        ShadowSystemProperties.reset();
        assertEquals("Unknown", colourOf(null));
    }
}
