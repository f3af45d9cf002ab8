/*
 * Maps HTTP status codes to toast messages: 400, 404, 406 and 417 show the message passed in, 503
 * shows a no-network string, and any other code shows a generic request-error string, e.g. 500
 * falls to the generic one. handleResponseError adds the 401 case, which warns, logs out the
 * session and optionally opens the login screen. Every toast is built with the context from
 * StoragePaths, not a caller's context.
 */
package com.solvelix.trainee.helper;

import android.content.Context;
import android.widget.Toast;

import com.mivolia.base.widgets.toast.StyledToast;
import com.solvelix.trainee.api.TraineeSession;
import com.solvelix.trainee.config.StoragePaths;
import com.solvelix.trainee.ph.R;

import java.net.HttpURLConnection;

public class ErrorToastHelper {

	public static void showErrorByCode(int code, String message) {
		switch (code) {
		case HttpURLConnection.HTTP_BAD_REQUEST:
		case HttpURLConnection.HTTP_NOT_FOUND:
		case 417:
		case HttpURLConnection.HTTP_NOT_ACCEPTABLE:
			showErrorToast(message);
			break;
		case HttpURLConnection.HTTP_UNAVAILABLE:
			showErrorToast(StoragePaths.getContext().getString(
					R.string.kb_no_network_label));
			break;
		default:
			showErrorToast(StoragePaths.getContext().getString(
					R.string.kb_request_error_label));
			break;
		}
	}

	public static void handleResponseError(final Context context, final int code,
												   final String message, final boolean shouldLogin) {
		// 未授权时注销当前用户，并按需打开登录页
		if (HttpURLConnection.HTTP_UNAUTHORIZED == code) {
			// The passed context is used only for this string and for opening the login screen;
			// the session is logged out whether or not shouldLogin is set.
			showWarningToast(context.getString(R.string.kb_need_login_label));
			TraineeSession.getInstance().logout();
			if (true == shouldLogin) {
				AppHelper.openLoginActivity(context);
			}
		} else {
			showErrorByCode(code, message);
		}
	}

	public static void showErrorToast(final String message) {
		StyledToast.error(StoragePaths.getContext(), message, Toast.LENGTH_SHORT, true).show();
	}

	public static void showWarningToast(final String message) {
		StyledToast.warning(StoragePaths.getContext(), message, Toast.LENGTH_SHORT, true).show();
	}

	public static void showInfoToast(final String message) {
		StyledToast.info(StoragePaths.getContext(), message, Toast.LENGTH_SHORT, true).show();
	}

	public static void showSuccessToast(final String message) {
		StyledToast.success(StoragePaths.getContext(), message, Toast.LENGTH_SHORT, true).show();
	}
}
