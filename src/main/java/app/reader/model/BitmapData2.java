/*
 * Holds one image either as a decoded Android Bitmap or as encoded bytes, with dataType recording
 * which form is current. setBitmap and setBytes switch the form and drop the other one.
 * convertToBytes and getBytes turn a held bitmap into PNG bytes. In bytes mode, getBitmap decodes
 * a fresh RGB_565 bitmap from the bytes and keeps it in the bitmap field. release frees both
 * forms.
 */
package app.reader.model;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

@SuppressLint("NewApi")
public class BitmapData2 {

	public static final String DATA_TYPE_NAME = "BitmapData";

	public static final int TYPE_BITMAP = 0;
	public static final int TYPE_BYTES = 1;
	
	public Bitmap bitmap;
	public BitmapFactory.Options decodeOptions;
	public byte[] bytes;
	/**
	 * Starts as TYPE_BYTES, so a new object with neither field set reports isEmpty() true and
	 * getBitmap() returns null.
	 */
	public int dataType = TYPE_BYTES;
	public PointF maxSize = new PointF(-1,-1);

	public void release() {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}
		bytes = null;
	}

	public boolean isBytesType() {
		return dataType == TYPE_BYTES;
	}

	public boolean isEmpty() {
		// Only the field of the current form counts, so in bytes mode a leftover bitmap does not
		// make the object non-empty.
		if (dataType == TYPE_BYTES) {
			return bytes == null;
		} else {
			return bitmap == null;
		}
	}

	public Bitmap getBitmap() {
		if (dataType == TYPE_BITMAP) {
			return this.bitmap;
		} else  {
			if (this.bytes == null) {
				// 没有字节数据时，返回仍可用的位图
				return bitmap != null && !bitmap.isRecycled() ? bitmap : null;
			}
			// Each call decodes again from the bytes and stores the result in the bitmap field, so
			// the bytes remain the primary form.
			return decodeBitmap(this.bytes);
		}
	}

	public void convertToBytes() {
		if (this.dataType != TYPE_BITMAP) {
			return;
		} else {
			if (bitmap == null) {
				return;
			}
			// encodeBitmap recycles this bitmap once it is compressed, so afterwards the object
			// holds only the PNG bytes.
			setBytes(encodeBitmap(bitmap));
		}
	}
	
	/**
	 * In bitmap mode this converts the object to the bytes type, so later getBitmap() calls
	 * decode a new bitmap from the bytes.
	 */
	public byte[] getBytes() {
		if (dataType == TYPE_BYTES) {
			return bytes;
		}
		convertToBytes();
		return bytes;
	}

	

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("BitmapData [");
		sb.append("dataType=").append(dataType);
		sb.append(", mBitmapDataLength=").append(this.bytes == null ? "0" : String.valueOf(this.bytes.length));
		sb.append(", maxSize=").append(this.maxSize.x).append(",").append(this.maxSize.y);
		sb.append("]");
		return sb.toString();
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		this.dataType = TYPE_BITMAP;		
		// Dropping the bytes means a later getBytes() must re-encode from this bitmap.
		this.bytes = null;
	}

	public void setBytes(byte[] bytes) {
		this.bytes = bytes;
		this.dataType = TYPE_BYTES;
		// This also recycles a bitmap decoded earlier by getBitmap(), so a caller must not keep
		// drawing a bitmap obtained from this object after setBytes.
		if (this.bitmap != null) {
			this.bitmap.recycle();
			this.bitmap = null;
		}
	}	
	

	private BitmapFactory.Options createBoundsOptions(byte[] data) {
		if (data == null)
			return null;
		int length = data.length;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		options.inDither = false;
		options.inPurgeable = true;
		if (Build.VERSION.SDK_INT >= 11)
			options.inMutable = true;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		BitmapFactory.decodeByteArray(data, 0, length, options); 
		return options;
	}

	/**
	 * Decodes full pixels at 2 bytes per pixel (a 1000x1500 image takes about 3 MB), mutable from
	 * API 11 on. If the bytes cannot be decoded, BitmapFactory returns null and the bitmap field
	 * becomes null too.
	 */
	private Bitmap decodeBitmap(byte[] data) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		int length = data.length;
		options.inJustDecodeBounds = false;
		options.inDither = false;
		options.inPurgeable = true;
		if (Build.VERSION.SDK_INT >= 11)
			options.inMutable = true;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		System.gc();
		bitmap = BitmapFactory.decodeByteArray(data, 0, length, options);
		System.gc();
		return bitmap;
	}

	/**
	 * The quality of 100 has no effect for lossless PNG. The input bitmap is recycled after
	 * compressing, so the caller's reference is unusable afterwards, and a null bitmap yields null
	 * bytes.
	 */
	private byte[] encodeBitmap(Bitmap bitmap) {
		if (bitmap == null)
			return null;
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		byte[] ret;
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
		bitmap.recycle();
		ret = outputStream.toByteArray();
		try {
			outputStream.close();
		} catch (IOException e) {
			String errorLogInfo = "bitmapToData-OutputStream close error:" + e.toString();
		}
		return ret;
	}

}
