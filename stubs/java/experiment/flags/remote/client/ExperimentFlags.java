// Stand-in for the remote-config experiment flags client. No remote config is reachable here: a
// flag is on when the system property named by its experiment id is "true" (for example
// -Duse_tabs=true), and off otherwise.
package experiment.flags.remote.client;

import framework.experiments.core.api.Experiment;

public class ExperimentFlags {

    public static boolean isEnabled(Experiment experiment) {
        return Boolean.parseBoolean(System.getProperty(experiment.getExperimentId()));
    }
}
