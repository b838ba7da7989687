package app.net;

import java.util.HashMap;
import java.util.List;

// The snag slots of a unit keyed by "<APT_DATE> - <FROM_TIME>", each with its TIME_SLOT ids.
public class SlotMap extends HashMap<String, List<String>> {
}
