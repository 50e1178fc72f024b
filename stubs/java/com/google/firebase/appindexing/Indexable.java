// Stand-in for Firebase App Indexing's indexed item: a type, a name (the searchable text) and the
// deep link that opens it.
package com.google.firebase.appindexing;

public class Indexable {

    private final String type;
    private final String name;
    private final String url;

    Indexable(String type, String name, String url) {
        this.type = type;
        this.name = name;
        this.url = url;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public static class Builder {
        private final String type;
        private String name;
        private String url;

        public Builder(String type) {
            this.type = type;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Indexable build() {
            return new Indexable(type, name, url);
        }
    }
}
