package app.callback;

import app.group.select.GroupSelectorHelper;

/**
 * What a caller of the group/contact selector is told: the groups chosen, or the full selection
 * (groups, topics, topic folders and groups to move) — the selector's own callback.
 */
public interface ContactCallback extends GroupSelectorHelper.GroupSelectionCallback {
}
