/*
 * Wraps a client for an S3-compatible object store. The three-argument constructor, or the setters
 * followed by build(), turn the endpoint, keys, protocol and timeout into one AmazonS3 held in
 * s3client. Every operation method except getPublicUrl forwards to that client. Settings changed
 * later take effect only when build() runs again, and after the no-argument constructor s3client
 * stays null until build(), so any earlier operation throws NullPointerException.
 */
package com.garralin.ns.sx.biz.wgcx.dto;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.HttpMethod;
import com.amazonaws.Protocol;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.client.builder.AwsClientBuilder;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3ClientBuilder;
import com.amazonaws.services.s3.model.AccessControlList;
import com.amazonaws.services.s3.model.Bucket;
import com.amazonaws.services.s3.model.CompleteMultipartUploadRequest;
import com.amazonaws.services.s3.model.CompleteMultipartUploadResult;
import com.amazonaws.services.s3.model.CopyObjectRequest;
import com.amazonaws.services.s3.model.CopyObjectResult;
import com.amazonaws.services.s3.model.GeneratePresignedUrlRequest;
import com.amazonaws.services.s3.model.GroupGrantee;
import com.amazonaws.services.s3.model.InitiateMultipartUploadRequest;
import com.amazonaws.services.s3.model.InitiateMultipartUploadResult;
import com.amazonaws.services.s3.model.ListObjectsV2Result;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.Owner;
import com.amazonaws.services.s3.model.Permission;
import com.amazonaws.services.s3.model.S3Object;
import com.amazonaws.services.s3.model.S3ObjectSummary;
import com.amazonaws.services.s3.model.UploadPartRequest;
import com.amazonaws.services.s3.model.UploadPartResult;
import com.amazonaws.services.s3.transfer.TransferManager;
import com.amazonaws.services.s3.transfer.TransferManagerBuilder;
import com.amazonaws.services.s3.transfer.Upload;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Date;
import java.util.List;

public class Tcs3Client {
	/**
	 * This field is public and replaced by each build(), so a reference obtained earlier from
	 * getAmazonS3() keeps pointing at the previous client.
	 */
	public AmazonS3 s3client = null;
	private String server_url = "";
	private String access_key = "";
	private String secret_key = "";
	private String protocol = "HTTP";
	/**
	 * Milliseconds allowed to open a connection, handed to ClientConfiguration in build(); 3000
	 * gives three seconds.
	 */
	private int connectionTimeout = 3000;

	public Tcs3Client() {
	}

	public Tcs3Client(String Tserver_url, String Taccess_key, String Tsecret_key) {
		this.server_url = Tserver_url;
		this.access_key = Taccess_key;
		this.secret_key = Tsecret_key;
		build();
	}

	public void setServer_url(String Tserver_url) {
		this.server_url = Tserver_url;
	}

	public void setAccess_key(String Taccess_key) {
		this.access_key = Taccess_key;
	}

	public void setSecret_key(String Tsecret_key) {
		this.secret_key = Tsecret_key;
	}

	public void setConnectionTimeOut(int TconnectionTimeout) {
		this.connectionTimeout = TconnectionTimeout;
	}

	public AmazonS3 getAmazonS3() {
		return this.s3client;
	}

	/**
	 * 只接受 HTTP/HTTPS（大小写均可），其他值保持原协议不变
	 * @param Tprotocol
	 */
	public void setProtocol(String Tprotocol) {
		// Only these four exact spellings pass. A mixed form such as Https falls to the else
		// branch and keeps the current protocol, and a null argument throws NullPointerException.
		if(Tprotocol.equals("HTTPS") || Tprotocol.equals("HTTP") ||Tprotocol.equals("http") || Tprotocol.equals("https"))  {
			this.protocol = Tprotocol;
		} else {
			// A rejection is only printed to standard output and nothing is thrown, so the caller
			// cannot detect it.
			System.out.print("????:setProtocol????????HTTP??HTTPS");
		}
	}

	/**
	 * 按当前配置创建 s3client（路径风格访问）
	 * @return
	 */
	public Tcs3Client build() {
		AWSCredentials credentials = null;
		BasicAWSCredentials credentials1  = new BasicAWSCredentials(access_key, secret_key);
		ClientConfiguration config = new ClientConfiguration();
		// Any stored value other than the two HTTPS spellings selects HTTP, including the default.
		if(protocol.equals("HTTPS") || protocol.equals("https") ) {
			config.setProtocol(Protocol.HTTPS);
		}else{config.setProtocol(Protocol.HTTP);}
		config.setConnectionTimeout(connectionTimeout);
		// Sends an Expect: 100-continue header so the server can refuse an upload before its body
		// is sent.
		config.setUseExpectContinue(true);
		AwsClientBuilder.EndpointConfiguration end_point = null;
		end_point = new AwsClientBuilder.EndpointConfiguration(this.server_url, "");
		// Path-style access puts the bucket in the URL path rather than the host name, the same
		// layout getPublicUrl builds by hand.
		s3client = AmazonS3ClientBuilder.standard().withCredentials(new AWSStaticCredentialsProvider(credentials1)).withClientConfiguration(config).withEndpointConfiguration(end_point).withPathStyleAccessEnabled(true).build();
		return this;
	}

	public List<Bucket> listBuckets() {
		List<Bucket> buckets = s3client.listBuckets();
		return buckets;
	}

	public void createBucket(String bucketName) {
		s3client.createBucket(bucketName);
	}

	public void putObject(String bucketName, String objectName, String file_path) {
		s3client.putObject(bucketName, objectName,new File(file_path));
	}

	public void putObject(String bucketName, String objectName, File file) {
		s3client.putObject(bucketName, objectName, file);
	}

	public void putObjectByIn(String bucketName, String objectName, InputStream inputStream, ObjectMetadata metadata) {
		s3client.putObject(bucketName, objectName, inputStream, metadata);
	}

	/**
	 * Returns only the first page of a ListObjectsV2 call, which S3 caps at 1000 keys. Larger
	 * buckets need continuation tokens through getAmazonS3().
	 */
	public List<S3ObjectSummary> getOjects(String bucket_name) {
		ListObjectsV2Result result = s3client.listObjectsV2(bucket_name);
		List<S3ObjectSummary> objects = result.getObjectSummaries();
		return objects;
	}

	/**
	 * 通过 TransferManager 上传文件并等待完成
	 * @param bucketName
	 * @param keyName
	 * @param filePath
	 * @throws Exception
	 */
	public void uploadAppenderFile(String bucketName, String keyName, String filePath) throws Exception{
		// A new TransferManager is built on each call, and it may split a large file into parallel
		// part uploads over the shared s3client.
		TransferManager tm = TransferManagerBuilder.standard()
				.withS3Client(s3client)
				.build();
		try {
			Upload upload = tm.upload(bucketName, keyName, new File(filePath));
			// Blocks until the upload ends, and a failed or interrupted upload is thrown from
			// here.
			upload.waitForCompletion();
		} finally {
			// Passing false stops the manager's threads without shutting down s3client, which the
			// other methods keep using.
			tm.shutdownNow(false);
		}
	}

	public String getPublicUrl(String bucketName, String objectName) {
		// Plain concatenation with no encoding. With server_url S, bucket b and key dir/a.jpg, the
		// result is S/b/dir/a.jpg.
		String urlString = this.server_url + "/" + bucketName + "/" + objectName;
		return urlString;
	}

	public URL generatePresignedUrl(String bucketName, String objectName, Date expiration) throws Exception{
		GeneratePresignedUrlRequest generatePresignedUrlRequest =
				new GeneratePresignedUrlRequest(bucketName, objectName)
						.withMethod(HttpMethod.GET)
						.withExpiration(expiration);
		// The URL is signed locally from the stored keys, so no request is sent, and it permits a
		// GET until expiration.
		URL url = s3client.generatePresignedUrl(generatePresignedUrlRequest);
		return url;
	}

	public void setObjectAcl(String bucketName, String objectName, AccessControlList acl) {
		s3client.setObjectAcl(bucketName, objectName, acl);
	}

    /**
     * Each request needs the upload id from initiateMultipartUpload, and completeMultipartUpload
     * needs every part's returned ETag.
     */
    public UploadPartResult uploadPart(UploadPartRequest request) {
        return s3client.uploadPart(request);
    }

    public CompleteMultipartUploadResult completeMultipartUpload(CompleteMultipartUploadRequest request) {
        return s3client.completeMultipartUpload(request);
    }

    public InitiateMultipartUploadResult initiateMultipartUpload(InitiateMultipartUploadRequest request) {
		return s3client.initiateMultipartUpload(request);
	}

    public ObjectMetadata getObjectMetadata(String bucketName, String objectKey) throws Exception{
		return s3client.getObjectMetadata(bucketName, objectKey);
	}

    public CopyObjectResult copyObject(String sourceBucketName,
    		String sourceObjectKey,
    		String destBucketName,
    		String destObjectKey) throws Exception{
		return s3client.copyObject(new CopyObjectRequest(sourceBucketName, sourceObjectKey,
				destBucketName, destObjectKey));
	}

    public S3Object getObject(String bucketName, String objectKey)  {
		// The returned S3Object holds an open HTTP stream, which the caller must close to release
		// its connection.
		return s3client.getObject(bucketName, objectKey);
	}


	/**
	 * 将对象设置为所有用户可读（owner id 为空）
	 * @param bucketName
	 * @param objectName
	 */
	public void setObjectPublicRead(String bucketName, String objectName){
		AccessControlList acl = new AccessControlList();
		Owner owner = new Owner();
		String id = "";
		owner.setId(id);
		acl.setOwner(owner);
		// Setting this ACL replaces the object's whole ACL, so earlier grants are dropped and the
		// AllUsers read grant is what remains.
		acl.grantPermission(GroupGrantee.AllUsers, Permission.Read);
		s3client.setObjectAcl(bucketName, objectName, acl);
	}

	public void shutdown() {
		// The client cannot be used after this; build() creates a new one.
		s3client.shutdown();
	}
}
