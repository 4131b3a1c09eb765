// Stand-in for the hosted chat back end's Android SDK, written for this project; not the real library.
package com.quickblox.core.request;

/** Page selection for user lists (pages count from 1). */
public class QBPagedRequestBuilder {
    private int page = 1;
    private int perPage = 10;

    public QBPagedRequestBuilder setPage(int page) {
        this.page = page;
        return this;
    }

    public QBPagedRequestBuilder setPerPage(int perPage) {
        this.perPage = perPage;
        return this;
    }

    public int getPage() {
        return page;
    }

    public int getPerPage() {
        return perPage;
    }
}
