/*
 * Reads the device's product code from the ril.product_code system property, takes its two-letter
 * colour chip and shows the matching localized colour name in a full-screen TextView. getColor
 * returns "NG" for a missing property, a code that is too short or an unknown chip. In those cases
 * onCreate leaves the TextView with its layout text. The lifecycle overrides after onCreate only
 * call through to the superclass.
 */
package brivaza.tnt.samsungdevicetest.testItemActivities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import brivaza.tnt.samsungdevicetest.R;
import brivaza.tnt.samsungdevicetest.testutil.SystemPropertiesReflection;

public class OuterColorCheckActivity extends AppCompatActivity {

  /**
   * Shows the resolved colour name; it is written only when getColor finds a match.
   */
  private TextView mColor;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
    setContentView(R.layout.color_check);
    mColor = (TextView) findViewById(R.id.color_original_color);
    String detectColor = getColor();
    // On NG the screen stays open but shows no colour name.
    if ("NG".equals(detectColor))
      return;
    mColor.setText(detectColor);
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }


  private String getColor() {
    // "NG" is passed as the default, so an unset property, a null result and an NG result all lead
    // to NG.
    String productCode = SystemPropertiesReflection.get(this, "ril.product_code",
        "NG");
    if (productCode == null || productCode.equals("NG"))
      return "NG";
    // Color chip symbol is the 9th and 10th characters of the product code.
    String colorChip = null;

    int length = productCode.length();
    // Only codes longer than 10 characters are read, so a 10-character code returns NG.
    // substring(8, 10) takes indices 8 and 9, the two characters after the first eight.
    if (length > 10) {
      colorChip = productCode.substring(8, 10);
      int color;
      // The chip maps to an index, and the index maps to a string resource. Several chips share a
      // name: ZS and VS both give silver, and ZN, PN and BS all give brown. Unlisted chips get -1,
      // which ends at NG.
      switch (colorChip) {
        case "ZK":
          color = 0;
          break;

        case "ZS":
          color = 1;
          break;
        case "VS":
          color = 2;
          break;
        case "ZW":
          color = 3;
          break;

        case "ZA":
          color = 4;
          break;
        case "ZD":
          color = 5;
          break;

        case "ZB":
          color = 6;
          break;

        case "ZH":
          color = 7;
          break;
        case "YZ":
          color = 8;
          break;
        case "ZI":
          color = 9;
          break;

        case "ZN":
          color = 10;
          break;
        case "PN":
          color = 11;
          break;
        case "BS":
          color = 12;
          break;

        case "ZO":
          color = 13;
          break;
        case "ZP":
          color = 14;
          break;
        case "LP":
          color = 15;
          break;
        case "ZR":
          color = 16;
          break;
        case "ZV":
          color = 17;
          break;
        case "ZY":
          color = 18;
          break;
        case "ZE":
          color = 19;
          break;

        default:
          color = -1;
      }

      switch (color) {
        case 0:
          return getString(R.string.color_black);
        case 1:
          return getString(R.string.color_silver);
        case 2:
          return getString(R.string.color_silver);
        case 3:
          return getString(R.string.color_white);
        case 4:
          return getString(R.string.color_gray);
        case 5:
          return getString(R.string.color_gold);
        case 6:
          return getString(R.string.color_blue);
        case 7:
          return getString(R.string.color_green);
        case 8:
          return getString(R.string.color_green);
        case 9:
          return getString(R.string.color_pink);
        case 10:
          return getString(R.string.color_brown);
        case 11:
          return getString(R.string.color_brown);
        case 12:
          return getString(R.string.color_brown);
        case 13:
          return getString(R.string.color_orange);
        case 14:
          return getString(R.string.color_purple);
        case 15:
          return getString(R.string.color_purple);
        case 16:
          return getString(R.string.color_red);
        case 17:
          return getString(R.string.color_violet);
        case 18:
          return getString(R.string.color_yellow);
        case 19:
          return getString(R.string.color_beige);
        default:
          return "NG";
      }
    }
    return "NG";
  }

}
