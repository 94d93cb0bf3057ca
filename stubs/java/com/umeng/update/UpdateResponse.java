/*
 * Stand-in for the Umeng update service's reply (com.umeng.update); the app only hands it on.
 */
package com.umeng.update;

public class UpdateResponse {
}
