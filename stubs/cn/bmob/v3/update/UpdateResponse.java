/*
 * Stand-in for the Bmob SDK's UpdateResponse: the update listener's second argument, which the app
 * does not read.
 */
package cn.bmob.v3.update;

public class UpdateResponse {
}
