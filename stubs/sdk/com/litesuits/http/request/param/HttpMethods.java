// Stand-in for LiteHttp's request methods (com.litesuits.http.request.param.HttpMethods).
package com.litesuits.http.request.param;

/**
 * Only Get and Post are defined here. LiteHttp's enum also has other methods, such as Put and
 * Delete.
 */
public enum HttpMethods {
    Get, Post
}
