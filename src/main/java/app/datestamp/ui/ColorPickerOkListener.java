package app.datestamp.ui;

import android.graphics.Color;
import android.view.View;

import com.yl.fadr.datestamp.CardInfoActivity;

/** Tints CardInfoActivity's card with the colour of the seek bars, then hides the picker. */
public class ColorPickerOkListener implements View.OnClickListener {
    private final CardInfoActivity cardInfoActivity;

    public ColorPickerOkListener(CardInfoActivity cardInfoActivity) {
        this.cardInfoActivity = cardInfoActivity;
    }

    @Override
    public void onClick(View view) {
        // seek bars run 0..100, scaled to 0..255 as in CardInfoActivity.colorChangeListener
        int color = Color.rgb(255 * cardInfoActivity.redSeekBar.getProgress() / 100,
                255 * cardInfoActivity.greenSeekBar.getProgress() / 100,
                255 * cardInfoActivity.blueSeekBar.getProgress() / 100);
        cardInfoActivity.cardLayout.setBackgroundColor(color);
        cardInfoActivity.applyTextColor(color);
        cardInfoActivity.colorPickerLayout.setVisibility(View.GONE);
    }
}
