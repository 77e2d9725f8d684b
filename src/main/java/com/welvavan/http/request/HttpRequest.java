/*
 * Holds one HTTP call's method, host, path, URL query pairs, body parameters and OkHttp headers,
 * assembled through the nested Builder. The Builder collects values in its own lists and picks GET
 * unless a body parameter is added. build() hands those lists to the constructor. buildUrl later
 * joins host and path, then appends the query pairs with URL encoding.
 */
package com.welvavan.http.request;

import android.net.Uri;
import android.support.annotation.NonNull;

import com.welvavan.framework.base.utils.CollectionUtils;
import com.welvavan.framework.base.utils.Preconditions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Headers;

public class HttpRequest {
    private final String host;
    private final String mPath;
    private final Method method;
    private final List<Query> query;
    private final List<Parameter> parameter;
    private final Headers headers;
    
    /**
     * A null host is replaced by "" so buildUrl can seed a StringBuilder from it; the lists are
     * stored as passed, not copied.
     */
    public HttpRequest(Method method, String host, String path, List<Query> query, List<Parameter> parameter, Headers headers) {
    	this.host = (host == null) ? "" : host;
    	this.mPath = path;
    	this.method = method;
    	this.query = query;
    	this.parameter = parameter;
    	this.headers = headers;
    }

    public String getHost() {
        return host;
    }

    public String getPath() {
        return mPath;
    }

    public Method getMethod() {
        return method;
    }

    public List<Query> getQuery() {
        // The view is read-only, but it is backed by the stored list.
        return Collections.unmodifiableList(query);
    }

    public List<Parameter> getParameter() {
        return Collections.unmodifiableList(parameter);
    }
    
    public Headers getHeaders() {
        return headers;
    }

    /**
     * build full url
     * @return url 
     */
    public String buildUrl() {
    	// join host and path
    	StringBuilder builder = new StringBuilder(host);
    	// The path is appended only when CollectionUtils.hasText accepts it. Host and path are
    	// joined with no separator, so one of them must supply the slash.
    	if (CollectionUtils.hasText(mPath)) {
    		builder.append(mPath);
    	}
    	
    	// join query
        Uri parse = Uri.parse(builder.toString());
        // Rebuilding through Uri.Builder keeps the scheme, the authority, any query already inside
        // host or path, and the fragment, while path() re-encodes the decoded path.
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme(parse.getScheme())
                .encodedAuthority(parse.getEncodedAuthority())
                .path(parse.getPath())
                .encodedQuery(parse.getEncodedQuery())
                .fragment(parse.getFragment());
        
        // appendQueryParameter encodes each key and value and adds the pair after any existing
        // query text. For example, host plus path ending "/list?a=1" with Query("b","x y") gives a
        // URL ending "?a=1&b=x%20y". A null value arrives as "" from Query.getValue, giving "b=".
        // Duplicate keys are kept in order.
        if (CollectionUtils.isNotEmpty(query)) {
            for (int i = 0; i < query.size(); i++) {
                Query queryItem = query.get(i);
                uriBuilder.appendQueryParameter(queryItem.getKey(), queryItem.getValue());
            }
        }
        
        return uriBuilder.build().toString();
    }

    @Override
    public String toString() {
        // Headers are left out of this text.
        return "HttpRequest{" +
                "mHost='" + host + '\'' +
                ", mPath='" + mPath + '\'' +
                ", mMethod=" + method +
                ", mQuery=" + query +
                ", mParameter=" + parameter +
                '}';
    }


    /**
     * Builder for GET/POST request
     */
    public static class Builder {
        private String host;
        private String mPath;
        private List<Query> query;
        private List<Parameter> parameter;
        private Headers.Builder headerBuilder;
        private Method method;
 
        /**
         * The constructor is package-private, so code outside this package starts with newBuilder;
         * the method starts as GET.
         */
        Builder() {
        	query = new ArrayList<Query>();
        	parameter = new ArrayList<Parameter>();
        	headerBuilder = new Headers.Builder();
        	method = Method.GET;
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
        //使用Get方式
        //---------------------------------
        public Builder useGet() {
            // Calls apply in order, so useGet after adding parameters switches the method back to
            // GET while keeping the parameters.
            this.method = Method.GET;
            return this;
        }

        //---------------------------------
        //使用Post方式
        //---------------------------------
        public Builder usePost() {
            this.method = Method.POST;
            return this;
        }

        //---------------------------------
        //添加url参数
        //---------------------------------
        public Builder addQuery(Query query) {
            // Preconditions.checkNotNull rejects a null Query here; addQueryParam relies on
            // Query's own check of the key instead.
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
        	// Adding any body parameter forces POST, overriding an earlier useGet.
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
        //添加POST参数
        //---------------------------------
        public Builder addParameters(List<Parameter> parameters) {
            // A null or empty list leaves the method unchanged; items are added without a null
            // check, unlike in addParameter.
            if (!CollectionUtils.isEmpty(parameters)) {
            	this.method = Method.POST;
                for (Parameter parameter : parameters) {
                    this.parameter.add(parameter);
                }
            }
        	
        	return this;
        }

        //---------------------------------
        //添加HTTPS头部信息
        //---------------------------------
        public Builder addHeader(@NonNull String key, @NonNull String value) {
        	// OkHttp's Headers.Builder.add appends rather than replaces, so repeating a key sends
        	// that header twice.
        	this.headerBuilder.add(Preconditions.checkNotNull(key), Preconditions.checkNotNull(value));
            return this;
        }
        
        
        //---------------------------------
        //创建HTTPS请求
        //---------------------------------
        public HttpRequest build() {
            // The Builder's own lists go into the request, so adding to this Builder after build()
            // also changes requests already built.
            return new HttpRequest(method, host, mPath, query, parameter, headerBuilder.build());
        }
        
        //---------------------------------
        //新建一个HTTPS Request Builder
        //---------------------------------
        public static Builder newBuilder() {
            return new Builder();
        }
    }
}
