/*
 * Builds the custom-name OSD payload sent to the camera: the 128-byte name block from
 * Ex_IOCTRLCustomName, followed by three renderings of the bracketed nickname at text sizes 32, 24
 * and 12. Text is drawn white in bold monospace into alpha-only bitmaps. getOsdRaw turns each
 * bitmap into a 12-byte header of width, height and pixel count, plus one alpha byte per pixel,
 * row by row. Helpers also render a 128-glyph ASCII table, save a bitmap to storage and preview
 * one in a dialog.
 */
package com.p2p.extend;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velvalia.utility.AndroidBmpUtil;

import java.io.IOException;
import java.util.Arrays;

public class Ex_IOCTRLCustomNameFonts {
	public static final int COMMAND = 540;

	public static final int LEN_NAME = 128;// length of name
	public static final int FONT_SIZE_LARGE = 32;
	public static final int FONT_SIZE_MIDDLE = 24;
	public static final int FONT_SIZE_SMALL = 12;

	private String mCustomName = "";

	/**
	 * 获取设备名称字体数据
	 * @param customName
	 * @param nickname
	 * @return
	 */
	public static byte[] getData(String customName, String nickname){
    	// The fonts object is named with the nickname, not customName, so the rendered OSD text is
    	// the nickname.
    	Ex_IOCTRLCustomNameFonts cmdFonts = new Ex_IOCTRLCustomNameFonts();
    	cmdFonts.setName(nickname);
		byte[] secondPart = new Ex_IOCTRLCustomName().getByteCustomName(customName, nickname);

		byte[] raw1 = cmdFonts.getCamNameRaw(Ex_IOCTRLCustomNameFonts.FONT_SIZE_LARGE);
		byte[] raw2 = cmdFonts.getCamNameRaw(Ex_IOCTRLCustomNameFonts.FONT_SIZE_MIDDLE);
		byte[] raw3 = cmdFonts.getCamNameRaw(Ex_IOCTRLCustomNameFonts.FONT_SIZE_SMALL);

		// LEN_NAME equals Ex_IOCTRLCustomName.LEN_PACKAGE (128), the length of secondPart, so the
		// first copy fills exactly the reserved slot before the bitmaps.
		byte[] big = new byte[LEN_NAME + raw1.length + raw2.length + raw3.length];
		int offset = 0;
		System.arraycopy(secondPart, 0, big, offset, secondPart.length);
		offset += secondPart.length;
		System.arraycopy(raw1, 0, big, offset, raw1.length);
		offset += raw1.length;
		System.arraycopy(raw2, 0, big, offset, raw2.length);
		offset += raw2.length;
		System.arraycopy(raw3, 0, big, offset, raw3.length);
		return big;
	}

	public void setName(String name){
		// Wraps the text in brackets, e.g. Cam becomes [Cam], before any rendering.
		mCustomName = "[" + name + "]"; 
	}

	private Paint getPaint(float textSize, int clr){
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize);  // set text size
        paint.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.BOLD));
        paint.setColor(clr);  // set text color
        paint.setTextAlign(Paint.Align.LEFT);  // set text align
        return paint;
	}

    /**
     * Text Parser
     */
    private Bitmap textAsBitmap(String text, float textSize, int clr){
        Paint paint = getPaint(textSize, clr);
		float baseline = -paint.ascent();  // ascent() is negative
        // width and height 
        int width = (int) (paint.measureText(text) + 0.5f);  // round
        int height = (int) (baseline + paint.descent() + 0.5f);  // round

        // ALPHA_8 stores coverage only, so the colour is dropped and getOsdRaw reads just the
        // alpha value.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);
        Canvas canvas = new Canvas(bitmap);
        
        canvas.drawText(text, 0, baseline, paint);
        return bitmap;
    }

    /**
     * Image Parser
     * Padding head 12 bytes
     * @param bitmap
     * @param fontWidth
     * @param fontHeight
     * @return
     */
    private byte[] getOsdRaw(Bitmap bitmap, int fontWidth, int fontHeight){

    	int bmWidth=bitmap.getWidth();
    	int bmHeight=bitmap.getHeight();
    	// Size is the 12-byte header plus one byte per pixel, so a 40x30 bitmap gives 1212 bytes.
    	byte[] ret = new byte[12+bitmap.getWidth()*bitmap.getHeight()];
    	Arrays.fill(ret, (byte)0);//padding head 12 bytes
    	//fill Width
    	System.arraycopy(Packet.intToByteArray_Little(fontWidth), 0, ret, 0, 4);
    	//fill Height
    	System.arraycopy(Packet.intToByteArray_Little(fontHeight), 0, ret, 4, 4);
    	//fill data length
    	System.arraycopy(Packet.intToByteArray_Little(bmWidth*bmHeight), 0, ret, 8, 4);

    	int idx = 12;
    	
    	for(int i = 0; i < bmHeight; i++){
    		for(int  j = 0; j < bmWidth; j++){
    			// keep only the alpha channel of each pixel
    			int alpha = bitmap.getPixel(j, i) >> 24;
    			// The signed shift sign-extends, but the byte cast keeps exactly the top 8 bits,
    			// so alpha 255 is sent as 0xFF.
    			ret[idx] = (byte)alpha;
    			idx += 1;
    		}
    	}
    	
    	return ret;
    }


    /** 
     * generate image and store to bitmap for all ascii char
     * @param textSize text size
     * @param clr char color
     */
	private byte[] asciiAsBitmap(float textSize, int clr){
        
        Paint paint = getPaint(textSize, clr);
		float baseline = -paint.ascent();  // ascent() is negative   
        // width and height 
        int fontWidth = (int) paint.measureText("A");
        int fontHeight = (int) (baseline + paint.descent() + 0.5f);
        int charCount = 128;  // ascii size is 1 byte
        // create bitmap
        Bitmap bitmap = Bitmap.createBitmap(fontWidth, fontHeight * charCount, Bitmap.Config.ALPHA_8);
        Canvas canvas = new Canvas(bitmap);
        // draw char to bitmap
        for (int i = 0; i < charCount; i++){
        	// Glyph i sits in row i, so with fontHeight 30 the cell for character 65 starts at y
        	// 1950.
        	canvas.drawText(String.valueOf((char)i), 0, i * fontHeight + baseline, paint);
        }
        
        // The header carries the cell size rather than the whole bitmap size, while the length
        // field counts all 128 cells.
        return getOsdRaw(bitmap, fontWidth, fontHeight);
        
    }

    /**
     * create osd image of camera name
     * @param camName
     * @param textSize
     * @return
     */
    public Bitmap getCamNameOsd(String camName, float textSize){
        return textAsBitmap(camName, textSize, Color.WHITE);
    }
    
    private byte[] getCamNameRaw(float fz){
    	// Here the whole bitmap is one cell, so the header width and height equal its own size.
    	Bitmap bm = getCamNameOsd(mCustomName, fz);
        return getOsdRaw(bm,bm.getWidth(),bm.getHeight());
    }
    
    public byte[] getAscIiFonsRaw(float textSize){
    	return asciiAsBitmap(textSize, Color.WHITE);
    }
    
    public void writeBitmapToSdcard(Context mContext, Bitmap bm, String filePath){
        try {
			boolean ifsuccess = AndroidBmpUtil.save(bm, filePath);
			if(ifsuccess){
				// The scan runs only when the save reports success, and its completion callback is
				// empty. An IOException is printed and otherwise ignored.
				MediaScannerConnection.scanFile(mContext, new String[]{filePath}, null,
						new MediaScannerConnection.OnScanCompletedListener() {
					@Override
					public void onScanCompleted(String path, Uri uri) { }
				});
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
    
    public void preview(Context context, Bitmap bm, ColorDrawable dw){
		final Dialog mDialog = new Dialog(context, 3);
		ImageView img_osd = new ImageView(context);
		img_osd.setImageBitmap(bm);
		img_osd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		mDialog.addContentView(img_osd, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// getWindow may return null, so the background and wrap-content sizing are applied only
		// when a window exists.
		Window wd = mDialog.getWindow();
		if(wd != null){
			wd.setBackgroundDrawable(dw);
			WindowManager.LayoutParams lp = wd.getAttributes();
			lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			wd.setAttributes(lp);
		}
		mDialog.show();
    }
}
