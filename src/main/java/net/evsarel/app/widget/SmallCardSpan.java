/*
 * Draws a small card inline in text in place of the spanned characters: a background, an icon and
 * a shortened title. The constructor measures everything once through initLayout. getSize reports
 * the card's size to the text layout, and draw records where the card landed so getHitRect and
 * hitTest can match touch points against it. onPress switches to the highlighted background;
 * onCancel and onRelease switch back, and onRelease then calls the subclass's onAction.
 */
package net.evsarel.app.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.style.ReplacementSpan;
import android.view.View;

import java.lang.ref.WeakReference;

import net.evsarel.app.R;

public abstract class SmallCardSpan extends ReplacementSpan {

	protected Context context;
	private String title;
	protected Drawable icon;
	/**
	 * Index 0 holds the normal background and index 1 the highlighted one; backgroundIndex picks
	 * which one drawCard paints.
	 */
	private Drawable[] backgrounds = new Drawable[2];
	private int backgroundIndex;

	private int iconWidth, iconHeight;

	private int iconMarginLeft, titleMarginLeft;

	private int totalWidth;
	private int cardHeight;
	private int textX;
	private float textY;

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * The card's top-left corner as last set by draw. Both stay zero until the first draw, so hit
	 * tests before that check a card at the origin.
	 */
	private int drawX;
	private int drawY;

	private WeakReference viewRef;

	public SmallCardSpan(Context context, String title, Drawable icon) {
		this.context = context.getApplicationContext();
		this.title = title;
		this.icon = icon;
		initLayout();
	}

	private void drawCard(Canvas canvas) {
		backgrounds[backgroundIndex].draw(canvas);

		canvas.save();

		// Centres the icon vertically: a card 30 px high with a 20 px icon gives ceil(10 / 2.0) =
		// 5 px.
		int iconMarginTop = (int) Math.ceil((cardHeight - iconHeight) / 2.0F);
		canvas.translate(iconMarginLeft, iconMarginTop);
		icon.draw(canvas);

		canvas.restore();

		canvas.drawText(title, textX, textY, paint);
	}

	private void initLayout() {
		if (TextUtils.isEmpty(title)) {
			title = "";
		}
		// A title longer than seven characters keeps its first six plus "...", so a ten-character
		// title becomes nine characters.
		if (title.length() > 7) {
			title = title.substring(0, 6) + "...";
		}
		Resources res = context.getResources();
		int titleTextSize;
		int distanceTriangle2Card;
		int distanceTrianlge2Title;
		int textColor;
		int minWidth;

		iconMarginLeft = res
				.getDimensionPixelSize(R.dimen.timeline_small_card_icon_margin_left);
		iconWidth = res
				.getDimensionPixelSize(R.dimen.timeline_small_card_icon_width);
		iconHeight = res
				.getDimensionPixelSize(R.dimen.timeline_small_card_icon_height);

		distanceTriangle2Card = res
				.getDimensionPixelSize(R.dimen.timeline_small_card_triangle_margin_right);
		distanceTrianlge2Title = res
				.getDimensionPixelSize(R.dimen.timeline_small_card_triangle_margin_left);

		titleMarginLeft = res
				.getDimensionPixelSize(R.dimen.timeline_small_card_title_margin_left);
		titleTextSize = res
				.getDimensionPixelSize(R.dimen.timeline_small_card_title_text_size);

		cardHeight = res
				.getDimensionPixelSize(R.dimen.timeline_small_card_height);
		textColor = res.getColor(R.color.main_link_text_color);

		minWidth = res
				.getDimensionPixelSize(R.dimen.timeline_small_card_min_width);

		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(titleTextSize);
		paint.setColor(textColor);

		int titleWidth = (int) paint.measureText(title, 0, title.length());

		// totalWidth starts at zero and initLayout runs once from the constructor, so this += sets
		// the starting width.
		totalWidth += iconWidth + iconMarginLeft + titleWidth
				+ distanceTrianlge2Title + distanceTriangle2Card
				+ titleMarginLeft;

		// 最小宽度
		if (totalWidth < minWidth) {
			// Half the missing width moves the icon right. With a width of 80 and minWidth 100,
			// the icon moves 10 px and the card becomes 100 wide.
			iconMarginLeft += (minWidth - totalWidth) / 2;
			totalWidth = minWidth;
		}

		// 设置背景
		Drawable background = res
				.getDrawable(R.drawable.timeline_card_small_button);
		background.setBounds(0, 0, totalWidth, cardHeight);
		backgrounds[0] = background;

		background = res
				.getDrawable(R.drawable.timeline_card_small_button_highlighted);
		background.setBounds(0, 0, totalWidth, cardHeight);
		backgrounds[1] = background;

		if (icon == null) {
			icon = res.getDrawable(R.drawable.timeline_card_small_placeholder);
		}
		icon.setBounds(0, 0, iconWidth, iconHeight);

		// 文字绘制参数
		textX = iconMarginLeft + iconWidth + titleMarginLeft;

		// textY is the baseline passed to drawText, worked out from the paint's font metrics and
		// the card height.
		Paint.FontMetrics fontMetrics = paint.getFontMetrics();
		float fontTotalHeight = fontMetrics.bottom
				- (fontMetrics.top + fontMetrics.ascent) / 2;
		textY = cardHeight - (cardHeight - fontTotalHeight) / 2
				- fontMetrics.bottom;
	}

	private void highlight(View view) {
		if (viewRef != null) {
			viewRef.clear();
		}

		backgroundIndex = 1;
		if (view != null) {
			view.invalidate();
		}
	}

	private void unhighlight(View view) {
		if (viewRef != null) {
			viewRef.clear();
		}

		backgroundIndex = 0;
		if (view != null) {
			view.invalidate();
		}
	}

	public abstract void onAction(View view);

	public boolean hitTest(int x, int y) {
		boolean hit = false;
		Rect cardRect = this.getHitRect();
		if (cardRect != null) {
			// Tests a zero-size rectangle at the point, so the point must lie strictly inside the
			// card; points on an edge miss. intersect also changes cardRect, which is a new Rect
			// on each call.
			hit = cardRect.intersect(x, y, x, y);
		}

		return hit;
	}

	/**
	 * Read from resources on every call; getSize adds it after the card as trailing space.
	 */
	protected int getPaddingRight() {
		Resources res = this.context.getResources();
		int paddingRight = res
				.getDimensionPixelSize(R.dimen.timeline_small_card_padding_right);
		return paddingRight;
	}

	public void onRelease(View view) {
		this.unhighlight(view);
		this.onAction(view);
	}

	public Rect getHitRect() {
		Rect rect = null;
		// Returns null unless both width and height are positive, and hitTest then reports no hit.
		if (this.totalWidth > 0 && this.cardHeight > 0) {
			rect = new Rect();
			rect.left = this.drawX;
			rect.top = this.drawY;
			rect.right = rect.left + this.totalWidth;
			rect.bottom = rect.top + this.cardHeight;
		}
		return rect;
	}

	public void onPress(View view) {
		this.highlight(view);
	}

	public void onCancel(View view) {
		this.unhighlight(view);
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end,
			float x, int top, int y, int bottom, Paint paint) {
		canvas.save();

		// dy centres the card between top and bottom. The card is drawn at dy, but drawY, used for
		// hit testing, is dy minus the paint's descent.
		int dy = top + (bottom - top - this.cardHeight) / 2;
		this.drawX = (int) x + this.getLeadingWidth();
		this.drawY = dy - paint.getFontMetricsInt().descent;
		canvas.translate(this.drawX, dy);
		this.drawCard(canvas);
		canvas.restore();
	}

	/**
	 * Subclasses can override this to leave space before the card; the value moves drawX and is
	 * added to the width getSize reports.
	 */
	protected int getLeadingWidth() {
		return 0;
	}

	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end,
			Paint.FontMetricsInt fontMetricsInt) {
		// With ascent set to -cardHeight and descent to 0, the line gets enough room above the
		// baseline to hold the card.
		if (fontMetricsInt != null) {
			fontMetricsInt.ascent = -this.cardHeight;
			fontMetricsInt.descent = 0;
			fontMetricsInt.top = fontMetricsInt.ascent;
			fontMetricsInt.bottom = 0;
		}
		return this.totalWidth + this.getLeadingWidth()
				+ this.getPaddingRight();
	}
}
