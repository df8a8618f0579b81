package flipboard.data;

import flipboard.json.JsonParser;
import flipboard.model.FeedItem;

import java.io.BufferedReader;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * Updates sections from their feeds: prepare each section, then start; each section's
 * UpdateListener hears begin, the items and end (or onFailure) on the main thread.
 */
public final class SectionUpdater implements Runnable {
    final RemoteService remote;
    final User user;
    final List<FeedSection> sections = new ArrayList<FeedSection>();
    final List<String> afterIds = new ArrayList<String>();

    SectionUpdater(RemoteService remote, User user) {
        this.remote = remote;
        this.user = user;
    }

    /** false when the section is offline or already updating */
    public boolean prepare(FeedSection section, String afterItemId) {
        if (remote.writer.isOfflineMode() || !section.isOnline() || !section.setRefreshing(true)) {
            return false;
        }
        this.sections.add(section);
        this.afterIds.add(afterItemId);
        return true;
    }

    public void start() {
        if (!this.sections.isEmpty()) {
            remote.executor.execute(this);
        }
    }

    @Override
    public void run() {
        for (int i = 0; i < this.sections.size(); i++) {
            this.update(this.sections.get(i), this.afterIds.get(i));
        }
    }

    private void update(final FeedSection section, final String afterId) {
        final UpdateListener listener = section.createUpdateListener();
        try {
            HttpURLConnection c = remote.open("GET", remote.apiUrl("feed", this.user, "section", section.getRemoteId(), "after", afterId), null, 0L);
            try (BufferedReader in = remote.lines(c)) {
                boolean begun = false;
                for (String line; (line = in.readLine()) != null; ) {
                    if (line.trim().isEmpty()) {
                        continue;
                    }
                    final FeedItem item = new JsonParser(line).parse(FeedItem.class);
                    if ("begin".equals(item.type)) {
                        begun = true;
                        remote.writer.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.beginUpdate(item, afterId != null);
                            }
                        });
                    } else if (!begun) {
                        throw new IOException("feed of " + section.getRemoteId() + " did not begin");
                    } else if ("end".equals(item.type)) {
                        remote.writer.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.endUpdate(item);
                            }
                        });
                        return;
                    } else {
                        remote.writer.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.appendItem(item, true);
                            }
                        });
                    }
                }
                throw new IOException("feed of " + section.getRemoteId() + " ended early");
            } finally {
                c.disconnect();
            }
        } catch (final IOException e) {
            remote.writer.post(new Runnable() {
                @Override
                public void run() {
                    listener.onFailure(e);
                }
            });
        } finally {
            remote.writer.post(new Runnable() {
                @Override
                public void run() {
                    section.setRefreshing(false);
                }
            });
        }
    }
}
