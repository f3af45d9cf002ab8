/*
 * Backs a profile-editing screen: it loads the signed-in trainee through TraineeSession, sends
 * single-field and area changes to the server, and uploads a logo image through AccountApi. It
 * reports each outcome to the ProfileView it was built with. Every network call takes an anonymous
 * ResponseCallback whose parseResponse turns the raw body into the typed result handed to
 * onSuccess, while onFailure always forwards code, headers and body to view.onResult. The
 * province, city, county and needsFetch fields are changed only by callbacks or setters, so they
 * describe the last successful response rather than what was last sent.
 */
package com.solvelix.trainee.account2;

import cn.qqtheme.framework.entity.Province;

import com.google.gson.Gson;
import com.solvelix.trainee.api.AccountApi;
import com.solvelix.trainee.api.CityCache;
import com.solvelix.trainee.api.TraineeSession;
import com.solvelix.trainee.callback.ResponseCallback;
import com.solvelix.trainee.callback.WebCallback;
import com.solvelix.trainee.entities.TraineeEntity;
import com.solvelix.trainee.helper.AppHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProfileEditPresenter {

	private ProfileView view = null;

	private TraineeEntity trainee = null;

    /**
     * True until the first successful fetch; refresh reads it to choose the forceRefresh flag.
     */
    private boolean needsFetch = true;

	private String id = null;

	private String province = null;

	private String city = null;

	private String county = null;

	public ProfileEditPresenter(ProfileView view) {
		this.view = view;
		// The trainee id is read once here, so the session must already hold a trainee when the
		// presenter is built, and every later fetch uses this id even if the session's trainee
		// changes.
		this.id = TraineeSession.getInstance().getTrainee().getId();
	}

	public boolean isProvinceListEmpty() {
		return CityCache.getInstance().isEmpty();
	}

	public ArrayList<Province> getProvinceList() {
		return CityCache.getInstance().getProvinces();
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCounty() {
		return county;
	}

	public void setCounty(String county) {
		this.county = county;
	}

	/**
	 * The first call passes forceRefresh=false. Later calls pass true, but only once a fetch has
	 * succeeded. A fetch that fails or errors leaves needsFetch set, so the next refresh asks with
	 * false again.
	 */
	public void refresh() {
        if (!needsFetch) {
            fetchTrainee(true);
        } else {
            fetchTrainee(false);
        }
	}

	private void fetchTrainee(boolean forceRefresh) {
		TraineeSession.getInstance().fetchItem(forceRefresh, id,
				new ResponseCallback<TraineeEntity>() {

					@Override
					public TraineeEntity parseResponse(boolean success,
                            int code, Map<String, List<String>> headers,
                            String rawJson) {
						// The success flag, code and headers are ignored: the whole body is parsed
						// by Gson into one TraineeEntity.
						return parseTrainee(success, code, headers, rawJson);
					}

                    @Override
                    public void onStart() {

                    }

                    public TraineeEntity parseTrainee(boolean success, int code,
															Map<String, List<String>> headers,
                                                            String rawJson) {

						Gson gson = new Gson();
						return gson.fromJson(rawJson,
								TraineeEntity.class);
					}

					@Override
					public void onErrorMessage(boolean success, int code,
												  Map<String, List<String>> headers, String rawJson) {
						// Only tells the view it is done; needsFetch stays true, so the next
						// refresh asks again without forcing.
						view.done();
					}

					@Override
					public void onSuccess(final int code,
                               Map<String, List<String>> headers,
                               TraineeEntity entity) {

						// The entity goes into this presenter's field, while getTrainee below
						// returns the session's copy, which this callback does not update.
						trainee = entity;
						view.showTrainee(trainee);
                        // Set after the view is shown, which turns later refresh calls into forced
                        // refreshes.
                        needsFetch = false;
					}

					@Override
					public void onFailure(int code,
							Map<String, List<String>> headers, String rawJson) {

						view.onResult(code, headers, rawJson);
					}

				});
	}

	/**
	 * Sent as its decimal text, e.g. 1 becomes "1".
	 */
	public void setSex(int sex) {
		updateField("sex", String.valueOf(sex));
	}

	public void setBirthday(String value) {
		updateField("birthday", value);
	}

	public void setDescription(String value) {
		// The server key for the description is "desc1", and that same key is what onFieldUpdated
		// reports back.
		updateField("desc1", value);
	}

	public void setLogoUrl(String url) {
		updateField("logo_url", url);
	}

	/**
	 * Sends one key/value change; on success it reports the field and value it sent, not anything
	 * from the reply.
	 */
	private void updateField(final String field, final String value) {
		TraineeSession.getInstance().updateField(field, value,
				new ResponseCallback<String>() {

					@Override
					public String parseResponse(boolean success, int code,
							Map<String, List<String>> headers, String rawJson) {
						return parseString(success, code, headers, rawJson);
					}
					
					@Override
					public void onStart(){
					}

					public String parseString(boolean success, int code,
							Map<String, List<String>> headers, String rawJson) {
						// The reply body is discarded, so onSuccess has no server data to use.
						return null;
					}

					@Override
					public void onErrorMessage(boolean success, int code,
							Map<String, List<String>> headers, String rawJson) {
					}

					@Override
					public void onSuccess(int code,
							Map<String, List<String>> headers, String rawJson) {
						view.onFieldUpdated(field, value);
					}

					@Override
					public void onFailure(int code,
							Map<String, List<String>> headers, String rawJson) {

						view.onResult(code, headers, rawJson);
					}

				});
	}

	/**
	 * Builds a three-key map sent under the type "area"; null arguments are stored as null values.
	 */
	public void setArea(String province, String city, String county) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("province", province);
        params.put("city", city);
        params.put("county", county);

        saveArea("area", params);
	}

	private void saveArea(final String type, final Map<String, String> params) {
		TraineeSession.getInstance().updateProfile(params,
				new ResponseCallback<String>() {

					@Override
					public String parseResponse(boolean success, int code,
							Map<String, List<String>> headers, String rawJson) {
						return parseString(success, code, headers, rawJson);
					}

                    @Override
                    public void onStart(){
                    }

					public String parseString(boolean success, int code,
							Map<String, List<String>> headers, String rawJson) {
						return null;
					}

					@Override
					public void onErrorMessage(boolean success, int code,
							Map<String, List<String>> headers, String rawJson) {
					}

					@Override
					public void onSuccess(int code,
							Map<String, List<String>> headers, String rawJson) {
                        // Any type other than "area" reaches the view with an empty value.
                        String value = "";
                        switch (type) {
                            case "area":
                                // The local area fields change only after the server accepts the
                                // update, e.g. setArea("A", "B", "C") leaves getProvince unchanged
                                // until onSuccess, then the view receives field "area" and the
                                // three names joined by AppHelper.joinWithSpace.
                                setProvince(params.get("province"));
                                setCity(params.get("city"));
                                setCounty(params.get("county"));
                                value = AppHelper.joinWithSpace(getProvince(), getCity(), getCounty());
                                break;
                        }
						view.onFieldUpdated(type, value);
					}

					@Override
					public void onFailure(int code,
							Map<String, List<String>> headers, String rawJson) {

						view.onResult(code, headers, rawJson);
					}

				});
	}

	public void uploadImage(String path) {
		AccountApi.getInstance().uploadLogo(path,
				new ResponseCallback<String>() {

					@Override
					public String parseResponse(boolean success, int code,
							Map<String, List<String>> headers, String rawJson) {
						return parseString(success, code, headers, rawJson);
					}

					public String parseString(boolean success, int code,
							Map<String, List<String>> headers, String rawJson) {
						// The raw body itself is the result, and onSuccess passes it to
						// onImageUploaded as the logo URL.
						return rawJson;
					}

					@Override
					public void onErrorMessage(boolean success, int code,
							Map<String, List<String>> headers, String rawJson) {
						// Loading is shown in onStart, and this error path is where it is hidden.
						view.hideLoading();
					}

					@Override
					public void onSuccess(int code,
							Map<String, List<String>> headers, String rawJson) {
						view.onImageUploaded(rawJson);
					}

					@Override
					public void onStart() {
						view.showLoading();
					}

					@Override
					public void onFailure(int code,
							Map<String, List<String>> headers, String rawJson) {
						view.onResult(code, headers, rawJson);
					}

				});
	}

	/**
	 * Reads through to the session, not the trainee field filled by fetchTrainee.
	 */
	public TraineeEntity getTrainee() {
		return TraineeSession.getInstance().getTrainee();
	}

	public void saveTrainee(TraineeEntity trainee) {
		TraineeSession.getInstance().saveTrainee(trainee);
	}

	/**
	 * Callbacks the presenter drives; onResult, used by every failure path, is inherited from
	 * WebCallback.
	 */
	public interface ProfileView extends WebCallback {

		void onImageUploaded(String logoUrl);

		void showTrainee(TraineeEntity trainee);

		void done();

		void onFieldUpdated(String field, String value);

        void showLoading();

        void hideLoading();
	}

}
