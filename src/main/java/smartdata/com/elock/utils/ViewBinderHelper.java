package smartdata.com.elock.utils;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps each row's open or closed swipe state by id, so a recycled row shows the state of the
 * item it is bound to.
 */
public class ViewBinderHelper {
    private final Set<String> openIds = new HashSet<>();

    public void bind(SwipeRevealLayout swipeLayout, String id) {
        swipeLayout.setOnStateChangeListener(null);
        swipeLayout.setOpen(openIds.contains(id), false);
        swipeLayout.setOnStateChangeListener(open -> {
            if (open)
                openIds.add(id);
            else
                openIds.remove(id);
        });
    }
}
