// Stand-in for the Imoji SDK's base response.
package io.imoji.sdk.response;

public class ApiResponse {
}
