/*
 * Plain data holder for the temporary object-storage upload credentials and bucket settings,
 * filled from the server's JSON response.
 */
package com.hq.tutor.uploader.network;

/**
 * 阿里云OSS存储
 */
public class AliyunFileConfig {
    public String accessKeyId;
    public String region;
    public String endpoint;
    public String bucket;
    public String securityToken;
    public String accessKeySecret;
    public String expiration;
    public String imageDomain;
}
