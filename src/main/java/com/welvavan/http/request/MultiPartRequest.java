/*
 * Extends HttpRequest with a list of multipart entries, covering both plain key-value parts and
 * file parts. Its own Builder mirrors HttpRequest.Builder but starts in POST and offers no way to
 * choose GET. build() passes the query pairs, body parameters, parts and headers to the
 * constructor.
 */
package com.welvavan.http.request;

import android.support.annotation.NonNull;

import com.welvavan.framework.base.utils.Preconditions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Headers;

/**
 * MultiPart always use POST request
 */
public class MultiPartRequest extends HttpRequest {
	private final List<MultiPart> multiParts;
    
    public MultiPartRequest(Method method, String host, String path, List<Query> query, List<Parameter> parameter, List<MultiPart> multiParts, Headers headers) {
    	// The base constructor handles a null host and stores query and parameter; the parts list
    	// is kept alongside it, not copied.
    	super(method, host, path, query, parameter, headers);
    	this.multiParts = multiParts;
    }


    
    /**
     * Unlike the base getters, this returns the stored list itself, so callers can modify it.
     */
    public List<MultiPart> getMultiParts() {
        return multiParts;
    }

    

    /**
     * Builder for MultiPart request
     */
    public static class Builder {
        private String host;
        private String mPath;
        private List<Query> query;
        private List<Parameter> parameter;
        private List<MultiPart> multiParts;
        private Headers.Builder headerBuilder;
        private Method method;
 
        Builder() {
        	query = new ArrayList<Query>();
        	parameter = new ArrayList<Parameter>();
        	multiParts = new ArrayList<MultiPart>();
        	headerBuilder = new Headers.Builder();
        	// POST is the default and no setter changes it, so every MultiPartRequest built here
        	// is POST; the method = POST lines in the parameter adders leave it unchanged.
        	method = Method.POST;
        }

        //---------------------------------
        //设置Host
        //---------------------------------
        public Builder setHost(String host) {
            this.host = host;
            return this;
        }

        //---------------------------------
        //设置Path
        //---------------------------------
        public Builder setPath(String path) {
            this.mPath = path;
            return this;
        }

        //---------------------------------
        //添加url参数
        //---------------------------------
        public Builder addQuery(Query query) {
            // Query pairs still go into the URL through the inherited buildUrl.
            this.query.add(Preconditions.checkNotNull(query));
            return this;
        }
        
        //---------------------------------
        //添加url参数
        //---------------------------------
        public Builder addQueryParam(String key, String value) {
        	this.query.add(new Query(key, value));
        	return this;
        }

        //---------------------------------
        //添加POST参数
        //---------------------------------
        public Builder addParameter(Parameter parameter) {
        	this.method = Method.POST;
            this.parameter.add(Preconditions.checkNotNull(parameter));
            return this;
        }

        //---------------------------------
        //添加POST参数
        //---------------------------------
        public Builder addParameterValue(String key, String value) {
        	this.method = Method.POST;
        	this.parameter.add(new Parameter(key, value));
        	return this;
        }

        //---------------------------------
        //添加MultiPart参数
        //---------------------------------
        public Builder addMultiPart(MultiPart multipart) {
            this.multiParts.add(Preconditions.checkNotNull(multipart));
        	return this;
        }

        //---------------------------------
        //添加MultiPart参数
        //---------------------------------
        public Builder addMultiPartValue(String key, String name) {
            // The second argument, called name, becomes the part's value.
            this.multiParts.add(new MultiPart(key, name));
        	return this;
        }

        //---------------------------------
        //添加MultiPart参数
        //---------------------------------
        public Builder addFile(String key, String name, File file) {
            // FilePart must be a MultiPart subtype to go in this list; key, name and file are
            // handed to it as given, with no check made in this builder.
            this.multiParts.add(new FilePart(key, name, file));
        	return this;
        }

        //---------------------------------
        //添加HTTPS头部信息
        //---------------------------------
        public Builder addHeader(@NonNull String key, @NonNull String value) {
        	// Same header rules as in HttpRequest.Builder: keys may repeat, and each add appends.
        	this.headerBuilder.add(Preconditions.checkNotNull(key), Preconditions.checkNotNull(value));
            return this;
        }
        
        
        //---------------------------------
        //创建HTTPS请求
        //---------------------------------
        public MultiPartRequest build() {
            // As in HttpRequest.Builder, the builder's lists are handed over directly, so later
            // additions reach requests already built.
            return new MultiPartRequest(method, host, mPath, query, parameter, multiParts, headerBuilder.build());
        }
        
        //---------------------------------
        //新建一个HTTPS Request Builder
        //---------------------------------
        public static Builder newBuilder() {
            // Because the constructor is package-private, callers outside the package must start
            // here.
            return new Builder();
        }
    }
}
