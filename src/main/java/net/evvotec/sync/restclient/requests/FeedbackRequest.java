/*
 * Sends user feedback to the sync server's /feedback endpoint as an authenticated multipart form
 * POST. The constructor stores five strings. buildFeedbackForm puts four of them into form parts
 * next to two fixed parts, and the session key is used only for the auth header. execute2 posts
 * that form through performCall.
 */
package net.evvotec.sync.restclient.requests;

import lombok.SneakyThrows;

import net.evvotec.sync.restclient.RestHelper;
import net.evvotec.sync.restclient.response.BaseResponse;

public class FeedbackRequest extends BaseRequest {
    private static final String TAG = FeedbackRequest.class.getSimpleName();

    private final String sessionKey;

    private final String feedbackType;
    private final String sentiment;
    private final String contactEmail;

    private final String feedbackText;

    public FeedbackRequest(String sessionKey, String feedbackType, String sentiment, String contactEmail, String feedbackText) {
        this.sessionKey = sessionKey;
        this.feedbackType = feedbackType;
        this.sentiment = sentiment;
        this.contactEmail = contactEmail;
        this.feedbackText = feedbackText;
    }

    /**
     * Builds a multipart/form-data body. The category and feedback_source parts are both fixed to
     * the same app label; feedback_type, sentiment, contact_email and feedback_text come from the
     * constructor.
     */
    private okhttp3.RequestBody buildFeedbackForm() {
        okhttp3.MultipartBody.Builder formBuilder = new okhttp3.MultipartBody.Builder();
        formBuilder.setType(okhttp3.MultipartBody.FORM);
        formBuilder.addFormDataPart("feedback_type", this.feedbackType);
        formBuilder.addFormDataPart("category", "Sync-AndroidApp");
        formBuilder.addFormDataPart("sentiment", this.sentiment);
        formBuilder.addFormDataPart("contact_email", this.contactEmail);
        formBuilder.addFormDataPart("feedback_source", "Sync-AndroidApp");
        formBuilder.addFormDataPart("feedback_text", this.feedbackText);
        return formBuilder.build();
    }

    @Override
    @SneakyThrows
    public BaseResponse execute2() {
        String url = RestHelper.buildSyncUrl("/feedback");
        okhttp3.Request.Builder request = buildRequest(url);
        // The multipart body carries its own content type with the boundary, so no Content-Type
        // header is added, unlike the JSON-style requests.
        request.post(buildFeedbackForm());
        RestHelper.addDefaultHeaders(request);
        RestHelper.addAuthHeader(request, sessionKey);

        return performCall(request.build());
    }

    @Override
    public int getType() {
        return 14;
    }
}
