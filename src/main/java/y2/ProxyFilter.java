package y2;

import w2.ServiceTarget;

import java.util.List;

/** Picks the service target to call from those a module offers; null when none fits. */
public interface ProxyFilter {
    ServiceTarget filter(List serverTargets);
}
