/*
 * Response with fixed code 22 carrying prompt text and whether an answer is required.
 */
package net.evvotec.sync.restclient.response;

public class PromptResponse extends BaseResponse {

    private final String prompt;
    private final boolean required;

    /**
     * The one-argument form marks the prompt as not required.
     */
    public PromptResponse(String prompt) {
        super(22);
        this.prompt = prompt;
        this.required = false;
    }

    public PromptResponse(String prompt, boolean required) {
        super(22);
        this.prompt = prompt;
        this.required = required;
    }

    public String getPrompt() {
        return prompt;
    }

    public boolean isRequired() {
        return required;
    }
}
