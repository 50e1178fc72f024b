// Stand-in for the Imoji SDK's answer that carries nothing.
package io.imoji.sdk.response;

public class GenericApiResponse extends ApiResponse {
}
