/*
 * Holds a ticket's id, status and message thread; the feedback detail adapter turns each Record
 * into one row, aligning it by from_support and building image links from its names.
 */
package com.lordavia.commonapi.entiy;

import java.util.List;

/**
 * A feedback ticket's thread: the messages of the user and of support, each with its text, its
 * images (object-store names) and its time.
 */
public class RepairDetail {
    private int id;
    private int status;
    private List<Record> records;

    public int getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }

    public List<Record> getRecords() {
        return records;
    }

    /**
     * One message in the thread; content and images may be null, and the adapter then hides the
     * text or adds no images.
     */
    public static class Record {
        private String content;
        private List<String> images;
        private boolean from_support;
        private String created_at;

        public String getContent() {
            return content;
        }

        public List<String> getImages() {
            return images;
        }

        public boolean isFrom_support() {
            return from_support;
        }

        public String getCreated_at() {
            return created_at;
        }
    }
}
