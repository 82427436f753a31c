package org.apache.flink.agents.integrations.chatmodels.openai;

import org.apache.flink.agents.api.resource.ResourceContext;
import org.apache.flink.agents.api.resource.ResourceDescriptor;

public class VLLMChatModelSetup extends OpenAICompletionsSetup {

    public VLLMChatModelSetup(ResourceDescriptor descriptor, ResourceContext resourceContext) {
        super(descriptor, resourceContext);
        // A model must be given; it has to match the value passed to `vllm serve <model>`.
        String model = descriptor.getArgument("model");
        // Only a missing argument is rejected; the check has to follow super(), so the parent
        // constructor always runs first.
        if (model == null) {
            throw new IllegalArgumentException(
                    "model is required for vLLM: it must match the model name served by the vLLM server (see `vllm serve <model>` or GET /v1/models).");
        }
    }
}
