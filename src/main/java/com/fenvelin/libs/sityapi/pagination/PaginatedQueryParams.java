package com.fenvelin.libs.sityapi.pagination;

/**
 * Paging of a list query: page number (from 1), page size and, optionally, the id of the last item
 * already received (the server then starts after it).
 */
public class PaginatedQueryParams {

    private int pageSize;
    private int pageNumber = 1;
    private Integer lastResultId;

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public Integer getLastResultId() {
        return lastResultId;
    }

    public void setLastResultId(int lastResultId) {
        this.lastResultId = lastResultId;
    }

    /** e.g. "page_number=2&page_size=10&last_result_id=17" */
    public String getParamsQueryString() {
        String query = "page_number=" + pageNumber + "&page_size=" + pageSize;
        if (lastResultId != null) query += "&last_result_id=" + lastResultId;
        return query;
    }
}
