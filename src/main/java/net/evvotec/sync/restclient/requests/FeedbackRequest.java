package net.evvotec.sync.restclient.requests;

import net.evvotec.sync.restclient.RestHelper;
import net.evvotec.sync.restclient.response.BaseResponse;

/**
 * Posts user feedback as a form to the sync feedback endpoint.
 */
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
     * category and feedback_source are fixed to "Sync-AndroidApp". The other fields are sent as
     * given.
     */
    private f.f1 buildFeedbackForm() {
        f.r0 formBuilder = new f.r0();
        formBuilder.d(f.u0.c);
        formBuilder.a("feedback_type", this.feedbackType);
        formBuilder.a("category", "Sync-AndroidApp");
        formBuilder.a("sentiment", this.sentiment);
        formBuilder.a("contact_email", this.contactEmail);
        formBuilder.a("feedback_source", "Sync-AndroidApp");
        formBuilder.a("feedback_text", this.feedbackText);
        return formBuilder.c();
    }

    @Override
    public BaseResponse execute2() {
        String url = RestHelper.buildSyncUrl("/feedback");
        f.a1 request = buildRequest(url);
        request.j(buildFeedbackForm());
        RestHelper.addDefaultHeaders(request);
        RestHelper.addAuthHeader(request, sessionKey);

        return performCall(request.b());
    }

    @Override
    public int getType() {
        return 14;
    }
}
