/*
 * Closes CardInfoActivity's colour picker panel without reading the seek bars, so values moved on
 * them stay unapplied unless OK is pressed.
 */
package app.datestamp.ui;

import android.view.View;

import com.yl.fadr.datestamp.CardInfoActivity;

/** Hides CardInfoActivity's colour picker; the card keeps its colour. */
public class ColorPickerCancelListener implements View.OnClickListener {
    private final CardInfoActivity cardInfoActivity;

    public ColorPickerCancelListener(CardInfoActivity cardInfoActivity) {
        this.cardInfoActivity = cardInfoActivity;
    }

    @Override
    public void onClick(View view) {
        cardInfoActivity.colorPickerLayout.setVisibility(View.GONE);
    }
}
