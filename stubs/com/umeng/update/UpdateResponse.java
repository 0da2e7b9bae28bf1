// Stand-in for the Umeng update SDK's description of an available update (never offered here).
package com.umeng.update;

/**
 * Empty, unlike the SDK's class, which carries the new version and its update log.
 */
public class UpdateResponse {
}
