/*
 * Fieldless payload type; Gson ignores any keys the reply's data holds.
 */
package com.hq.tutor.network.user;

public class EmptyResponse {
}
