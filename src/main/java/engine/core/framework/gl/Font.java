/*
 * Draws the printable ASCII glyphs into a 512 by 512 bitmap, uploads it as one Texture and keeps
 * one TextureRegion per glyph. drawText then emits one SpriteBatcher sprite per character from
 * those regions. Sixteen 32-pixel columns fill the width exactly, and six 48-pixel rows use 288
 * pixels. The texture keeps its bitmap, so reload can upload it again after the context is
 * recreated. The constructor needs the GL context.
 */
package engine.core.framework.gl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.obvora.framework.impl.GLGame;

/**
 * Text without font art: the ASCII glyphs 32..126 drawn at run time into one texture, 16 to a
 * row in 32x48 pixel cells.
 */
public class Font {
	private static final int FIRST = 32;
	private static final int COUNT = 95;
	private static final int CELL_W = 32;
	private static final int CELL_H = 48;

	public final Texture texture;
	private final TextureRegion[] glyphs = new TextureRegion[COUNT];

	public Font(GLGame game) {
		Bitmap bitmap = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(0xffffffff);
		paint.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.BOLD));
		paint.setTextSize(40);
		paint.setTextAlign(Paint.Align.CENTER);
		// ascent is negative, so subtracting ascent and descent and then halving puts the middle
		// of the glyph at half the cell height, which is 24.
		float baseline = (CELL_H - paint.ascent() - paint.descent()) / 2;
		for (int i = 0; i < COUNT; i++) {
			// Glyph i sits in column i % 16 and row i / 16. For example, 'A' is 65, so i is 33 and
			// the glyph lands at x 32, y 96.
			int x = (i % 16) * CELL_W;
			int y = (i / 16) * CELL_H;
			canvas.drawText(String.valueOf((char) (FIRST + i)), x + CELL_W / 2f, y + baseline, paint);
		}
		texture = new Texture(game, bitmap);
		// The regions repeat the same cell arithmetic, so each one covers exactly the pixels its
		// glyph was drawn into.
		for (int i = 0; i < COUNT; i++)
			glyphs[i] = new TextureRegion(texture, (i % 16) * CELL_W, (i / 16) * CELL_H, CELL_W, CELL_H);
	}

	/**
	 * Left-aligned from x, vertically centred on y. Characters outside 32..126 draw as '?'.
	 */
	public void drawText(SpriteBatcher batcher, String text, float x, float y, float size) {
		// Each sprite is centred half a glyph right of x, so its left edge is at x. Glyphs are two
		// thirds as wide as they are tall, but the pen moves only 0.6 of size, so neighbouring
		// cells overlap: at size 30 a glyph is 20 wide and the pen advances 18.
		float glyphWidth = size * 2 / 3;
		float advance = size * 0.6f;
		for (int i = 0; i < text.length(); i++) {
			int c = text.charAt(i) - FIRST;
			// Characters below 32 go negative after subtracting FIRST, and those above 126 reach
			// COUNT or more; both use the '?' glyph.
			if (c < 0 || c >= COUNT)
				c = '?' - FIRST;
			batcher.drawSprite(x + glyphWidth / 2, y, glyphWidth, size, glyphs[c]);
			x += advance;
		}
	}

	/**
	 * From the left edge of the first glyph cell to the right edge of the last.
	 */
	public float textWidth(String text, float size) {
		if (text.isEmpty())
			return 0;
		// This matches drawText's pen steps: at size 30, "abc" is 2 * 18 + 20 = 56 units wide, so
		// drawTextCentered at cx 100 starts at x 72.
		return (text.length() - 1) * size * 0.6f + size * 2 / 3;
	}

	public void drawTextCentered(SpriteBatcher batcher, String text, float cx, float cy, float size) {
		drawText(batcher, text, cx - textWidth(text, size) / 2, cy, size);
	}

	public void reload() {
		texture.reload();
	}
}
