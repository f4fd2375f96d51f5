/*
 * Opens CardInfoActivity's colour picker panel; the seek bars keep their last positions until
 * ColorPickerOkListener or ColorPickerCancelListener hides the panel.
 */
package app.datestamp.ui;

import android.view.View;

import com.yl.fadr.datestamp.CardInfoActivity;

/** The palette icon of CardInfoActivity: shows the colour picker. */
public class ColorPickerClickListener implements View.OnClickListener {
    private final CardInfoActivity cardInfoActivity;

    public ColorPickerClickListener(CardInfoActivity cardInfoActivity) {
        this.cardInfoActivity = cardInfoActivity;
    }

    @Override
    public void onClick(View view) {
        cardInfoActivity.colorPickerLayout.setVisibility(View.VISIBLE);
    }
}
