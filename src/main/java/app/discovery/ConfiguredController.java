/*
 * Controller that also exposes the ServiceDescription it is configured with.
 */
package app.discovery;

import app.discovery.rpc.ServiceDescription;

public interface ConfiguredController extends Controller {
    ServiceDescription getConfig();
}
