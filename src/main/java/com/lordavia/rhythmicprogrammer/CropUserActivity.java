/*
 * Shows the image file named by the "fileurl" extra in a square, fixed-ratio crop view and returns
 * the cropped result as a file path. onCreate decodes the file subsampled to about screen size,
 * closes with a toast if either sampled side is 200 px or less, rotates it by its EXIF
 * orientation, then re-encodes and re-samples it toward 1080x1920 before display. Confirming
 * writes the crop as a JPEG into the images cache directory and finishes with RESULT_OK and the
 * path in EXTRA_CROP_RESULT. Any other button, or a null crop or unopenable file, finishes without
 * setting a result.
 */
package com.lordavia.rhythmicprogrammer;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.view.Display;
import android.view.View;

import androidx.annotation.Nullable;

import com.edmodo.cropper.CropImageView;
import com.lordavia.common.act.BaseActivity;
import com.lordavia.rhythmicprogrammer.recorder.CacheDirs;
import com.lordavia.rhythmicprogrammer.utils.AnalyticsUtils;
import com.lordavia.rhythmicprogrammer.utils.Logger;
import com.lordavia.rhythmicprogrammer.utils.ToastUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CropUserActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Key of the result extra that holds the path of the saved crop JPEG.
	 */
	public static final String EXTRA_CROP_RESULT = "EXTRA_CROP_RESULT";
	private CropImageView cropView;

	/**
	 * Decodes in two passes: the first reads only the dimensions, the second decodes pixels with a
	 * whole-number sample size chosen from the longer side against the matching screen side.
	 */
	private Bitmap decodeSampledBitmap(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);

		int imageHeight = options.outHeight;
		int imageWidth = options.outWidth;

		// Screen size is read in the current orientation, so the same image may be sampled
		// differently in portrait and landscape.
		Display display = getWindowManager().getDefaultDisplay();
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();

		options.inSampleSize = 1;
		// A landscape 4000x3000 image on a 1080-wide screen gives 4000 / 1080 = 3 by integer
		// division, so about 1333x1000 is decoded. A square image takes the height branch.
		if (imageWidth > imageHeight) {
			if (imageWidth > screenWidth) {
				options.inSampleSize = imageWidth / screenWidth;
			}
		} else {
			if (imageHeight > screenHeight) {
				options.inSampleSize = imageHeight / screenHeight;
			}
		}

		// The second pass reuses the same options, so the sample size set above applies to the
		// pixel decode.
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.buttonYes) {
			Intent res = new Intent();
			// A null crop falls through to the plain finish below, so no result is set.
			Bitmap resultBitmap = cropView.getCroppedImage();
			if (resultBitmap != null) {
				try {
					FileOutputStream fos;
					// The name is fixed, so each confirmed crop overwrites the previous file.
					String url =CacheDirs.imagesDir(this) + File.separator +"crop_temp.jpg";
					fos = new FileOutputStream(url);
					// Quality 10 keeps the returned file small at a visible cost in detail.
					resultBitmap.compress(Bitmap.CompressFormat.JPEG, 10, fos);
					res.putExtra(EXTRA_CROP_RESULT, url);
					setResult(RESULT_OK, res);
					// The return skips the finish below, which would otherwise run a second time.
					finish();
					return;
				} catch (FileNotFoundException e) {
					// If the file cannot be opened, the error is only logged and the screen closes
					// without a result.
					Logger.error("CropUserActivity",e);
				}
			}
			finish();
		} else {
			// Every id other than buttonYes, including buttonNo, closes without a result.
			finish();
		}


	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crop_user);
		cropView = (CropImageView) findViewById(R.id.preview);
		// Together with the 1:1 ratio, this keeps the crop frame square.
		cropView.setFixedAspectRatio(true);
		cropView.setAspectRatio(1, 1);
		findViewById(R.id.buttonNo).setOnClickListener(this);
		findViewById(R.id.buttonYes).setOnClickListener(this);

		String url = getIntent().getStringExtra("fileurl");
		File selectFile = new File(url);
		if (selectFile.exists()) {
			Bitmap sourceBitmap = decodeSampledBitmap(String.valueOf(selectFile));
			int imageWidth = sourceBitmap.getWidth();
			int imageHeight = sourceBitmap.getHeight();

			// The check uses the sampled size, so it runs before rotation; for example a 3000x150
			// image is rejected.
			if (imageWidth <= 200 || imageHeight <= 200) {
				ToastUtils.show(this, R.string.no_crop);
				finish();
				return;
			}
			// Rotation applies to the already sampled bitmap, so a 90 or 270 degree turn swaps the
			// width and height used later.
			sourceBitmap = correctOrientation(url, sourceBitmap);

			// downsample decodes a new bitmap, so the view does not hold sourceBitmap and it can
			// be recycled.
			cropView.setImageBitmap(downsample(sourceBitmap));
			sourceBitmap.recycle();

		}else{
			// A missing file closes the screen without a toast or a result.
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsUtils.onResume(this);
	}

	/**
	 * Reads the EXIF orientation tag from the file. Only the 90, 180 and 270 values rotate; every
	 * other value, including flips, returns the input unchanged.
	 */
	private Bitmap correctOrientation(String imagePath, Bitmap sourceBitmap) {
		try {
			ExifInterface ei = new ExifInterface(imagePath);
			int orientation = ei.getAttributeInt(
				ExifInterface.TAG_ORIENTATION,
				ExifInterface.ORIENTATION_UNDEFINED);
			int rotatedAngle = 0;
			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					rotatedAngle = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					rotatedAngle = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					rotatedAngle = 270;
					break;
			}

			if (rotatedAngle != 0) {
				Matrix matrix = new Matrix();
				matrix.postRotate(rotatedAngle);
				// Builds a rotated copy with filtering; the bitmap passed in is not recycled here.
				sourceBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0,
					sourceBitmap.getWidth(),
					sourceBitmap.getHeight(),
					matrix, true);
			}
			return sourceBitmap;
		} catch (IOException e) {
			// When EXIF cannot be read, the unrotated bitmap is used.
			e.printStackTrace();
		}
		return sourceBitmap;
	}

	/**
	 * Re-encodes the bitmap to JPEG in memory, then decodes it again with RGB_565 and a sample
	 * size aimed at a 1080x1920 target.
	 */
	private Bitmap downsample(Bitmap originBitmap){
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		originBitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);

		// length / 102 > 102 holds from 103 * 102 = 10506 bytes upward, so any larger encoding is
		// redone at quality 50.
		if (os.toByteArray().length / 102 > 102) {//图片较大时以50的质量重新压缩
			os.reset();//重置baos即让下一次的写入覆盖之前的内容
			originBitmap.compress(Bitmap.CompressFormat.JPEG, 50, os);//将原图压缩后写入baos
		}

		ByteArrayInputStream is = new ByteArrayInputStream(os.toByteArray());

		BitmapFactory.Options opts = new BitmapFactory.Options();
		//先只读取图片尺寸
		opts.inJustDecodeBounds = true;

		// A bounds-only decode fills outWidth and outHeight without allocating pixels.
		BitmapFactory.decodeStream(is, null, opts);
		opts.inJustDecodeBounds = false;

		float hh = 1920f;//目标高度
		float ww = 1080f;//目标宽度
		//缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
		int be = 1;//be=1表示不缩放
		// For 3000x2000, 3000 / 1080 = 2.77 truncates to 2. For 1500x4000, 4000 / 1920 = 2.08
		// gives 2. Square images and images within the target keep 1.
		if (opts.outWidth > opts.outHeight && opts.outWidth > ww) {//如果宽度大的话根据宽度固定大小缩放
			be = (int) (opts.outWidth / ww);
		} else if (opts.outWidth < opts.outHeight && opts.outHeight > hh) {//如果高度高的话根据高度固定大小缩放
			be = (int) (opts.outHeight / hh);
		}
		// This keeps a sample size of at least 1 before it is used.
		if (be <= 0) be = 1;
		opts.inSampleSize = be;//使得在decodeStream时缩小为原来的 1/be
		//重新读入图片，读取缩放后的bitmap
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		is = new ByteArrayInputStream(os.toByteArray());
		// The bounds pass consumed the first stream, so a fresh one is read over the same bytes;
		// RGB_565 stores 2 bytes per pixel and no alpha.
		Bitmap bitmap = BitmapFactory.decodeStream(is, null, opts);
		return bitmap;

	}

}
