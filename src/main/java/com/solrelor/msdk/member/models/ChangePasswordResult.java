/*
 * Empty type used as the data type of the change-password callback.
 */
package com.solrelor.msdk.member.models;

public class ChangePasswordResult {
}
