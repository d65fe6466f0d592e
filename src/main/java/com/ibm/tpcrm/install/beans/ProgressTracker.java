package com.ibm.tpcrm.install.beans;

import com.installshield.product.ProductActionSupport;

/**
 * Moves the percent complete of a product action through the steps of its component:
 * beginComponent(steps, support), one moveProgress() a step, then endComponent().
 */
public class ProgressTracker {
	private static ProductActionSupport support;
	private static int steps;
	private static int done;

	public static void beginComponent(int componentSteps, ProductActionSupport actionSupport) {
		support = actionSupport;
		steps = Math.max(1, componentSteps);
		done = 0;
		support.getOperationState().getProgress().setPercentComplete(0);
	}

	public static void moveProgress() {
		if (support != null && done < steps) {
			done++;
			support.getOperationState().getProgress().setPercentComplete(done * 100 / steps);
		}
	}

	public static void endComponent() {
		if (support != null) {
			support.getOperationState().getProgress().setPercentComplete(100);
		}
		support = null;
	}
}
