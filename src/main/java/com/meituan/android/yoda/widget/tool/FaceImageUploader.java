/*
 * Uploads one face image as a Runnable, meant to run beside other instances that share one
 * CountDownLatch and one JsonArray of results. run builds the S3 form fields from the S3Parameter
 * and sends the bytes through the listener's fragment post call. If the first post fails it tries
 * once more, and on success it bumps the listener's success counter. Whatever happens, the finally
 * block appends an index/status/duration record to the shared array under its lock and counts the
 * latch down once, so a thread waiting on the latch learns when every uploader has finished.
 */
package com.meituan.android.yoda.widget.tool;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.meituan.android.yoda.bean.AESKeys;
import com.meituan.android.yoda.bean.S3Parameter;
import com.meituan.android.yoda.fragment.FaceDetectionFragment;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 人脸识别图片上传类<br/>
 * 每个实例负责上传一张图片，并记录上传结果
 */

public class FaceImageUploader implements Runnable {

	/**
	 * 回调接口
	 */
	public interface UploadListener {
		/**
		 * 获取上传成功的次数计数器
		 *
		 * @return 上传成功的次数对象
		 */
		AtomicInteger getUploadSuccessCounter();

		/**
		 * 获取人脸识别Fragment<br/>
		 * 上传照片的HTTP请求通过该Fragment发出
		 *
		 * @return 当前展示的人脸识别Fragment
		 */
		FaceDetectionFragment getFaceDetectionFragment();

		/**
		 * lab和val<br/>
		 *
		 * @return lab和val Map<br/>
		 */
		Map<String, Object> getValLabMap();
	}


	/**
	 * 上传图片成功标志
	 */
	public static final int UPLOAD_OK = 1;
	/**
	 * 上传图片失败标志
	 *
	 * @see FaceImageUploader#UPLOAD_OK
	 */
	public static final int UPLOAD_FAIL = 0;
	/**
	 * S3 URL的有效期，<tt>{@value}</tt>ms(5分钟)
	 */
	public final static long S3_URL_PERIOD_SECONDS = 5 * 60 * 1000;
	/**
	 * 上传的图片文件名<br/>
	 */
	private String bitmapName;
	/**
	 * 图片序号，上报上传结果时使用<br/>
	 */
	private int index = 0;
	/**
	 * 图片数据类型<br/>
	 */
	private int type = 0;

	/**
	 * 客户端逻辑检测标志<br/>
	 */
	private boolean isMustSuc = false;

	/**
	 * 所有图片上传完成的倒计时信号量<br/>
	 */
	private CountDownLatch countDownLatch;

	/**
	 * 加密参数
	 */
	private AESKeys mAESKeys = null;

	/**
	 * S3的参数
	 */
	private S3Parameter mMS3Parameter = null;

	/**
	 * 上传结果详情，多个上传线程共享
	 */
	private JsonArray uploadDetails;
	/**
	 * 上传回调
	 */
	private UploadListener uploadListener;
	/**
	 * 图片字节转存中介
	 */
	private ByteArrayOutputStream mByteArrayOutputStream = null;
	/**
	 * 待上传的图片数据
	 */
	private byte[] faceImageData;


	/**
	 * Only stores the inputs; nothing is sent until run. countDownLatch and uploadDetails must be
	 * non-null, because the finally block of run uses both on every path.
	 */
	public FaceImageUploader(String bitmapName, int index, byte[] faceImageData,
							 S3Parameter mMS3Parameter, AESKeys mAESKeys,
							 CountDownLatch countDownLatch, JsonArray uploadDetails,
							 UploadListener uploadListener) {
		this.uploadListener = uploadListener;
		//图片文件名
		this.bitmapName = bitmapName;
		//提交的图片信息
		this.faceImageData = faceImageData;
		//上传信号量
		this.countDownLatch = countDownLatch;
		mByteArrayOutputStream = new ByteArrayOutputStream();
		this.mMS3Parameter = mMS3Parameter;
		this.mAESKeys = mAESKeys;
		this.uploadDetails = uploadDetails;
		this.index = index;
	}


	/**
	 * 设置客户端逻辑检测标志<br/>
	 */
	public void setIsMustSuc(boolean isMustSuc) {
		this.isMustSuc = isMustSuc;
	}

	@Override
	public void run() {

		// Starts false so that an early return or an exception is recorded as UPLOAD_FAIL.
		boolean isUploadSuc = false;
		int reportInterval = 0;
		try {
			// With no S3 parameters no request is made, but the return still passes through
			// finally, so a failure with duration 0 is recorded and the latch is counted down.
			if (mMS3Parameter == null) {
				isUploadSuc = false;
				return;
			}

			// Only non-empty fields go into the form; for example dir "face/" and bitmapName
			// "a.jpg" give key "face/a.jpg".
			HashMap<String, String> options = new HashMap<String, String>();
			//组织S3的相关配置
			if (!TextUtils.isEmpty(mMS3Parameter.dir)) {
				options.put("key", mMS3Parameter.dir + bitmapName);
			}
			if (!TextUtils.isEmpty(mMS3Parameter.accessid)) {
				options.put("AWSAccessKeyId", mMS3Parameter.accessid);
			}
			if (!TextUtils.isEmpty(mMS3Parameter.policy)) {
				options.put("policy", mMS3Parameter.policy);
			}
			if (!TextUtils.isEmpty(mMS3Parameter.signature)) {
				options.put("signature", mMS3Parameter.signature);
			}

			//默认提交失败
			isUploadSuc = false;

			// The timed span covers both attempts, so a retried upload reports the sum of the two.
			long reportUploadStart = System.currentTimeMillis();
			// If the listener or its fragment is null, nothing is posted and isUploadSuc stays
			// false.
			if (uploadListener != null && uploadListener.getFaceDetectionFragment() != null) {
				isUploadSuc = uploadListener.getFaceDetectionFragment().post(mMS3Parameter.url, null,
						options, bitmapName, faceImageData, mAESKeys);

				if (!isUploadSuc) {
					//失败后再提交一次
					isUploadSuc = uploadListener.getFaceDetectionFragment().post(
							mMS3Parameter.url, null, options,
							bitmapName, faceImageData, mAESKeys);
				}
			}

			// Runs at most once per uploader, whether the first attempt or the retry succeeded.
			if (isUploadSuc && uploadListener != null && uploadListener.getUploadSuccessCounter() != null) {
				uploadListener.getUploadSuccessCounter().incrementAndGet();
			}
			long reportUploadEnd = System.currentTimeMillis();
			// Set only when the try block completes normally; after an exception the duration
			// stays 0.
			reportInterval = (int)(reportUploadEnd - reportUploadStart);

		} catch (Exception e) {
			// The exception is not rethrown; it is sent as a statistics event, and finally still
			// records a failure.
			Statistics.getChannel("techportal").
					writeModelView(AppUtil.generatePageInfoKey(uploadListener.getFaceDetectionFragment()),
							"b_techportal_sftain21_mv",
							uploadListener.getValLabMap(), "c_qbkemhd7");
		} finally {
			// One record per image, e.g. {"index":2,"status":1,"duration":350}.
			JsonObject jsonPiece = new JsonObject();
			jsonPiece.addProperty("index",index);
			if (isUploadSuc) {
				jsonPiece.addProperty("status",UPLOAD_OK);
			} else {
				jsonPiece.addProperty("status",UPLOAD_FAIL);
			}
			jsonPiece.addProperty("duration",reportInterval);

			//多个上传线程共享同一个结果数组，需要加锁
			synchronized (uploadDetails) {
				uploadDetails.add(jsonPiece);
			}

			// Kept in finally so a waiter is released even when this upload fails or throws;
			// because it runs after the add, a thread returning from await sees this record.
			countDownLatch.countDown();
		}
	}
}
