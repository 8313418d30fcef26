// Stand-in for the unserved page-indicator library: one dot per page, the selected one filled (own code).
package info.jeovani.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ViewPagerIndicator extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int itemsCount = 0;
    private int itemSelected = 0;

    public ViewPagerIndicator(Context context) {
        this(context, null);
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getItemsCount() {
        return itemsCount;
    }

    public void setItemsCount(int count) {
        itemsCount = Math.max(0, count);
        if (itemSelected >= itemsCount) itemSelected = 0;
        invalidate();
    }

    public int getItemSelected() {
        return itemSelected;
    }

    public void setItemSelected(int position) {
        if (position >= 0 && position < itemsCount) itemSelected = position;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (itemsCount == 0) return;
        float radius = Math.min(getHeight() / 2f, getResources().getDisplayMetrics().density * 4f);
        float gap = radius * 3f;
        float start = getWidth() / 2f - gap * (itemsCount - 1) / 2f;
        for (int i = 0; i < itemsCount; i++) {
            paint.setColor(i == itemSelected ? Color.WHITE : Color.GRAY);
            canvas.drawCircle(start + gap * i, getHeight() / 2f, radius, paint);
        }
    }
}
