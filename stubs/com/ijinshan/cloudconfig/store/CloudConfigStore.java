/*
 * Stand-in for the cloud-config SDK's store under its other package name: the same store as
 * com.ijinshan.cloudconfig.data.CloudConfigStore (getInstance() is that one's).
 */
package com.ijinshan.cloudconfig.store;

public class CloudConfigStore extends com.ijinshan.cloudconfig.data.CloudConfigStore {
}
