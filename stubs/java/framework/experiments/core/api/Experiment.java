// Stand-in for the experiments framework's Experiment type: an experiment is known by its id.
package framework.experiments.core.api;

public interface Experiment {
    String getExperimentId();
}
