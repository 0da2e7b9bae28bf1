package com.company.commlib.http;

/**
 * Listener thực hiện thay đổi tiến trình download file
 *
 */
public interface ProgressDownLoadListener {
	// Tải về put vào cập nhật
	public void update(long downloadedSize);
	// Phương pháp này được gọi khi bất kỳ lỗi xảy ra
	public void onError(int resCode, String id, String msg);
	// Gọi khi hoàn thành quá trình tải về
	// string ID để xác định bản
	// String path: Đường dẫn tập tin sau khi tải
	public void onFinish(int resCode, String id,String path);
	
	// Viết về tải về lúc bắt đầu
	public void onStart(long length);
	
}
