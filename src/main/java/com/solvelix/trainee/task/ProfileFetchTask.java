package com.solvelix.trainee.task;

import com.solvelix.trainee.api.SignRepository;
import com.solvelix.trainee.callback.ResponseCallback;
import com.solvelix.trainee.model.response.HttpErrorResponse;
import com.solvelix.trainee.model.response.HttpResponse;
import com.solvelix.trainee.model.response.ResponseStub;

import org.greenrobot.eventbus.EventBus;

import java.util.List;
import java.util.Map;

/**
 * Submits the sign address given at construction. One event goes to the default EventBus
 * at start, and one for each success or failure.
 */
public class ProfileFetchTask implements Runnable {

	private String sign = null;

	public ProfileFetchTask(String sign) {
		this.sign = sign;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		SignRepository.getInstance().submitSign(sign,
				new ResponseCallback<String>() {

					@Override
					public String parseResponse(boolean success, int code,
							Map<String, List<String>> headers, String rawJson) {
						return parseString(success, code, headers, rawJson);
					}

					public String parseString(boolean success, int code,
							Map<String, List<String>> headers, String rawJson) {
						// The body is discarded, so the success event carries no data. The failure
						// event carries the code and the server's message.
						return null;
					}

                    // An error message from the server produces no event.
                    @Override
					public void onErrorMessage(boolean success, int code,
                            Map<String, List<String>> headers, String message) {
					}

					@Override
					public void onStart() {
						EventBus.getDefault().post(new ResponseStub());
					}

					@Override
					public void onSuccess(int code,
							Map<String, List<String>> headers, String data) {
						EventBus.getDefault().post(
								new HttpErrorResponse(code, headers, data));
					}

					@Override
					public void onFailure(int code,
							Map<String, List<String>> headers, String message) {
						EventBus.getDefault().post(
								new HttpResponse(code, headers, message));

					}

                });
	}

}
