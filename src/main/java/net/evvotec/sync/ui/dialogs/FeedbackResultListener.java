/*
 * Implemented by the activity hosting the feedback dialog; mood is Happy, Sad or Neutral.
 */
package net.evvotec.sync.ui.dialogs;

public interface FeedbackResultListener {
	void onFeedbackSubmitted(String type, String mood, String feedback);
}
