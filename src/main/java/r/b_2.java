/*
 * Sizes the children of a ConstraintWidgetContainer and lays them out. solverMeasure is the entry
 * point: when its optimization bits and modes allow and no child is in a chain, it tries the
 * container's dependency-graph direct measure. If that fails or resolves fewer than both
 * dimensions, it falls back to solver passes. The fallback measures children once through
 * measureChildren, rebuilds variableDimensionsWidgets in updateHierarchy and runs a first layout
 * through solveLinearSystem. It then re-measures the MATCH_CONSTRAINT widgets for up to two
 * rounds, and each round that reports a change is followed by another layout. Every
 * measurer.measure call goes through measure(), which shares one Measure record.
 */
package r;

import androidx.constraintlayout.core.LinearSystem;
import androidx.constraintlayout.core.widgets.Barrier;
import androidx.constraintlayout.core.widgets.ConstraintAnchor;
import androidx.constraintlayout.core.widgets.ConstraintWidget;
import androidx.constraintlayout.core.widgets.ConstraintWidgetContainer;
import androidx.constraintlayout.core.widgets.Guideline;
import androidx.constraintlayout.core.widgets.Helper;
import androidx.constraintlayout.core.widgets.Optimizer;
import androidx.constraintlayout.core.widgets.analyzer.BasicMeasure;
import androidx.constraintlayout.core.widgets.analyzer.WidgetRun;

import java.util.ArrayList;

public class b_2 {
    /**
     * Container given at construction. solveLinearSystem sends setPass and layout to this field,
     * and the fallback reads this field's minimum width and height, while sizes are set on the
     * container passed in.
     */
    private ConstraintWidgetContainer constraintWidgetContainer;
    /**
     * One record is reused by every measure() call, so between calls it still holds the last
     * widget's inputs and outputs.
     */
    private BasicMeasure.Measure sharedMeasure = new BasicMeasure.Measure();
    /**
     * Rebuilt by each updateHierarchy call with the children that have MATCH_CONSTRAINT on either
     * side; solverMeasure re-measures these after the first layout.
     */
    private final ArrayList<ConstraintWidget> variableDimensionsWidgets = new ArrayList<>();

    public static class a_2 {
        public static int k;
        public static int l = 1;
        public static int m = 2;
        public ConstraintWidget.DimensionBehaviour a;
        public int d;
        public int j;
        public int g;
        public boolean h;
        public int f;
        public boolean i;
        public int e;
        public ConstraintWidget.DimensionBehaviour b;
        public int c;
    }

    public interface b_3 {
        void b();

        void a(ConstraintWidget widget, a_2 measure);
    }

    /**
     * Only stores the container; nothing is measured until solverMeasure runs.
     */
    public b_2(ConstraintWidgetContainer container) {
        this.constraintWidgetContainer = container;
    }

    /**
     * Fills the shared record sharedMeasure, lets the measurer size the widget, copies its measured
     * width, height, baseline flag and baseline back, then resets measureStrategy to SELF_DIMENSIONS
     * and returns the measurer's measuredNeedsSolverPass flag. Because the record is reused, the measurer must
     * set all four outputs on every call, or the previous widget's values are applied.
     */
    private boolean measure(BasicMeasure.Measurer measurer, ConstraintWidget widget, int pass) {
        this.sharedMeasure.horizontalBehavior = widget.getHorizontalDimensionBehaviour();
        this.sharedMeasure.verticalBehavior = widget.getVerticalDimensionBehaviour();
        this.sharedMeasure.horizontalDimension = widget.getWidth();
        this.sharedMeasure.verticalDimension = widget.getHeight();
        BasicMeasure.Measure measure = this.sharedMeasure;
        // Cleared first because the record is reused; a measurer that never sets this flag returns
        // false rather than the previous widget's flag.
        measure.measuredNeedsSolverPass = false;
        measure.measureStrategy = pass;
        boolean horizontalMatch = measure.horizontalBehavior == ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT;
        boolean verticalMatch = measure.verticalBehavior == ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT;
        boolean horizontalRatio = horizontalMatch && widget.mDimensionRatio > 0.0f;
        boolean verticalRatio = verticalMatch && widget.mDimensionRatio > 0.0f;
        // A MATCH_CONSTRAINT side with a positive ratio and a resolved default of 4 is handed to
        // the measurer as FIXED at the widget's current size; for example, a width of 120 is
        // passed as a fixed 120.
        if (horizontalRatio && widget.mResolvedMatchConstraintDefault[0] == 4) {
            measure.horizontalBehavior = ConstraintWidget.DimensionBehaviour.FIXED;
        }
        if (verticalRatio && widget.mResolvedMatchConstraintDefault[1] == 4) {
            measure.verticalBehavior = ConstraintWidget.DimensionBehaviour.FIXED;
        }
        measurer.measure(widget, measure);
        widget.setWidth(this.sharedMeasure.measuredWidth);
        widget.setHeight(this.sharedMeasure.measuredHeight);
        widget.setHasBaseline(this.sharedMeasure.measuredHasBaseline);
        widget.setBaselineDistance(this.sharedMeasure.measuredBaseline);
        BasicMeasure.Measure result = this.sharedMeasure;
        result.measureStrategy = BasicMeasure.Measure.SELF_DIMENSIONS;
        return result.measuredNeedsSolverPass;
    }

    /**
     * Measures widgets once before solving. It skips Guideline, Barrier and isInVirtualLayout() widgets and, under flag
     * 64, widgets whose runs are both resolved. measurer.didMeasures() is called once after the loop.
     */
    private void measureChildren(ConstraintWidgetContainer container) {
        boolean alreadyMeasured;
        boolean skip;
        int size = container.mChildren.size();
        boolean skipResolved = container.optimizeFor(64);
        BasicMeasure.Measurer measurer = container.getMeasurer();
        for (int index = 0; index < size; index++) {
            ConstraintWidget widget = (ConstraintWidget) container.mChildren.get(index);
            if (!(widget instanceof Guideline) && !(widget instanceof Barrier) && !widget.isInVirtualLayout()) {
                if (skipResolved) {
                    WidgetRun horizontalRun = widget.horizontalRun;
                    if (horizontalRun != null) {
                        WidgetRun verticalRun = widget.verticalRun;
                        if (verticalRun != null && horizontalRun.isDimensionResolved() && verticalRun.isDimensionResolved()) {
                            continue;
                        }
                    }
                }
                ConstraintWidget.DimensionBehaviour horizontal = widget.getDimensionBehaviour(0);
                // skip starts true and is overwritten only outside the ratio case. For example, a
                // widget that is FIXED on both sides ends with alreadyMeasured false, then skip
                // false, and is measured.
                skip = true;
                ConstraintWidget.DimensionBehaviour vertical = widget.getDimensionBehaviour(1);
                ConstraintWidget.DimensionBehaviour matchConstraint = ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT;
                // If both sides are MATCH_CONSTRAINT and neither mMatchConstraintDefaultWidth nor
                // mMatchConstraintDefaultHeight is 1, the widget is skipped here. solverMeasure()
                // re-measures it from variableDimensionsWidgets.
                if (horizontal != matchConstraint || widget.mMatchConstraintDefaultWidth == 1 || vertical != matchConstraint || widget.mMatchConstraintDefaultHeight == 1) {
                    alreadyMeasured = false;
                } else {
                    alreadyMeasured = true;
                }
                // Under flag 1, a widget with one MATCH_CONSTRAINT side at a match constraint default of 0,
                // the other side not matching and isInHorizontalChain() false is also skipped.
                if (!alreadyMeasured && container.optimizeFor(1)) {
                    if (horizontal == matchConstraint && widget.mMatchConstraintDefaultWidth == 0 && vertical != matchConstraint && !widget.isInHorizontalChain()) {
                        alreadyMeasured = true;
                    }
                    if (vertical == matchConstraint && widget.mMatchConstraintDefaultHeight == 0 && horizontal != matchConstraint && !widget.isInHorizontalChain()) {
                        alreadyMeasured = true;
                    }
                    // A ratio-constrained widget is always left out of this pass
                    if (horizontal != matchConstraint && vertical != matchConstraint || !(widget.mDimensionRatio > 0.0f)) {
                        skip = alreadyMeasured;
                    }
                } else {
                    skip = alreadyMeasured;
                }
                if (!skip) {
                    measure(measurer, widget, BasicMeasure.Measure.SELF_DIMENSIONS);
                }
            }
        }
        // didMeasures() is reached even when every child was skipped; solverMeasure calls this
        // method only when there is at least one child.
        measurer.didMeasures();
    }

    /**
     * getMinWidth() and getMinHeight() are read before being zeroed, so the same values are
     * restored once the size is
     * set.
     */
    private void solveLinearSystem(ConstraintWidgetContainer container, String name, int pass, int width, int height) {
        int minWidth = container.getMinWidth();
        int minHeight = container.getMinHeight();
        // Zeroing the minimums first means setWidth and setHeight are not lifted to the old
        // minimum, so a width of 0 stays 0 even if getMinWidth() was 50.
        container.setMinWidth(0);
        container.setMinHeight(0);
        container.setWidth(width);
        container.setHeight(height);
        container.setMinWidth(minWidth);
        container.setMinHeight(minHeight);
        // The pass number is 0 for the first layout and 1 or 2 for the intermediate layouts in
        // solverMeasure.
        this.constraintWidgetContainer.setPass(pass);
        this.constraintWidgetContainer.layout();
    }

    /**
     * Measures and lays out the container's children for the given optimization bits and the given
     * width and height modes and sizes. The direct graph measure is tried first when allowed. The
     * fallback solver passes run when direct measure is not allowed, fails, or covers only one
     * dimension. The results land on the container and its children, and the method returns 0L on
     * every path.
     */
    public long solverMeasure(ConstraintWidgetContainer container, int optimization, int paddingX, int paddingY, int widthMode, int widthSize, int heightMode, int heightSize, int lastWidth, int lastHeight) {
        boolean directMeasure;
        boolean solved;
        int solvedDimensions;
        int mode;
        BasicMeasure.Measurer measurer = container.getMeasurer();
        int size = container.mChildren.size();
        // Taken before the direct-measure branch may resize the container; every solveLinearSystem
        // call in the fallback uses these entry values.
        int startWidth = container.getWidth();
        int startHeight = container.getHeight();
        boolean optimizeGraph = Optimizer.enabled(optimization, 128);
        // Direct measurement needs optimization bit 128 or 64. Any widget in a chain turns
        // it off.
        if (!optimizeGraph && !Optimizer.enabled(optimization, 64)) {
            directMeasure = false;
        } else {
            directMeasure = true;
        }
        if (directMeasure) {
            // Stops at the first child in a horizontal or vertical chain. For example, with three
            // children and the second in a vertical chain, directMeasure becomes false and the
            // third child is never checked.
            int index = 0;
            while (true) {
                if (index >= size) {
                    directMeasure = true;
                    break;
                }
                ConstraintWidget widget = (ConstraintWidget) container.mChildren.get(index);
                ConstraintWidget.DimensionBehaviour horizontal = widget.getHorizontalDimensionBehaviour();
                ConstraintWidget.DimensionBehaviour matchConstraint = ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT;
                boolean horizontalMatch = horizontal == matchConstraint;
                boolean verticalMatch = widget.getVerticalDimensionBehaviour() == matchConstraint;
                boolean ratio = horizontalMatch && verticalMatch && widget.getDimensionRatio() > 0.0f;
                if (widget.isInHorizontalChain() && ratio) {
                    directMeasure = false;
                    break;
                }
                if (widget.isInVerticalChain() && ratio) {
                    directMeasure = false;
                    break;
                }
                if (widget.isInHorizontalChain() || widget.isInVerticalChain()) {
                    directMeasure = false;
                    break;
                }
                index++;
            }
        }
        if (directMeasure) {
            boolean solverFlag = LinearSystem.MEASURE;
        }
        // The solver path runs only when both modes are 1073741824, or when bit 128 is set. Each
        // side in mode 1073741824 is first capped at getMaxWidth() or getMaxHeight().
        boolean canSolve = directMeasure && (widthMode == 1073741824 && heightMode == 1073741824 || optimizeGraph);
        if (!canSolve) {
            solvedDimensions = 0;
            solved = false;
        } else {
            // Each size is capped by the container maximum; for example, getMaxWidth() 500 and
            // widthSize 800 give 500.
            int width = Math.min(container.getMaxWidth(), widthSize);
            int height = Math.min(container.getMaxHeight(), heightSize);
            // invalidateGraph() is called only when the exact size actually differs from the
            // current one.
            if (widthMode == 1073741824 && container.getWidth() != width) {
                container.setWidth(width);
                container.invalidateGraph();
            }
            if (heightMode == 1073741824 && container.getHeight() != height) {
                container.setHeight(height);
                container.invalidateGraph();
            }
            if (widthMode == 1073741824 && heightMode == 1073741824) {
                solved = container.directMeasure(optimizeGraph);
                solvedDimensions = 2;
            } else {
                // With one exact side or none, setup runs first and then each exact side is
                // measured on its own orientation. solvedDimensions counts the exact sides, so an
                // exact width with an inexact height gives 1 and forces the fallback even when
                // solved is true.
                solved = container.directMeasureSetup(optimizeGraph);
                if (widthMode == 1073741824) {
                    // Uses & rather than && so that directMeasureWithOrientation still runs when
                    // setup reported failure.
                    solved = container.directMeasureWithOrientation(optimizeGraph, 0) & solved;
                    solvedDimensions = 1;
                } else {
                    solvedDimensions = 0;
                }
                if (heightMode == 1073741824) {
                    solved = container.directMeasureWithOrientation(optimizeGraph, 1) & solved;
                    solvedDimensions++;
                }
            }
            if (solved) {
                // Called only on success, with one flag for each side that is in mode 1073741824.
                container.updateFromRuns(widthMode == 1073741824, heightMode == 1073741824);
            }
        }
        // This branch is also taken when canSolve is false, because solved is set to false on that
        // path.
        if (!solved || solvedDimensions != 2) {
            // The optimization level is restored once the fallback ends, whatever the passes
            // changed.
            int savedLevel = container.getOptimizationLevel();
            // With no children, measureChildren and the first layout are skipped, but
            // updateHierarchy still clears variableDimensionsWidgets, so matchCount is 0 and no
            // pass runs.
            if (size > 0) {
                measureChildren(container);
            }
            updateHierarchy(container);
            // Read only after updateHierarchy, because this count depends on that call.
            int matchCount = this.variableDimensionsWidgets.size();
            if (size > 0) {
                solveLinearSystem(container, "First pass", 0, startWidth, startHeight);
            }
            if (matchCount > 0) {
                ConstraintWidget.DimensionBehaviour horizontal = container.getHorizontalDimensionBehaviour();
                ConstraintWidget.DimensionBehaviour wrapContent = ConstraintWidget.DimensionBehaviour.WRAP_CONTENT;
                // The wrap flags decide whether a resized widget can push maxWidth or maxHeight
                // outward.
                boolean wrapWidth = horizontal == wrapContent;
                boolean wrapHeight = container.getVerticalDimensionBehaviour() == wrapContent;
                // The starting extents are the larger of the container's laid-out size and the
                // construction container's minimum; for example, a width of 280 and a minimum of
                // 300 give 300.
                int maxWidth = Math.max(container.getWidth(), this.constraintWidgetContainer.getMinWidth());
                int maxHeight = Math.max(container.getHeight(), this.constraintWidgetContainer.getMinHeight());
                for (int index = 0; index < matchCount; index++) {
                    ConstraintWidget widget = this.variableDimensionsWidgets.get(index);
                }
                int passIndex = 0;
                // There are at most two re-measure passes, with TRY_GIVEN_DIMENSIONS and then USE_GIVEN_DIMENSIONS.
                // A pass repeats only if the measurer flagged it, a size changed, or the baseline of a widget that has one
                // changed.
                while (passIndex < 2) {
                    boolean needsPass = false;
                    for (int index = 0; index < matchCount; index++) {
                        ConstraintWidget widget = this.variableDimensionsWidgets.get(index);
                        // Skips Helper, Guideline and widgets whose getVisibility() is GONE. When the solver ran, it
                        // also skips widgets with both runs resolved.
                        if (!(widget instanceof Helper) && !(widget instanceof Guideline) && widget.getVisibility() != ConstraintWidget.GONE && (!canSolve || !widget.horizontalRun.isDimensionResolved() || !widget.verticalRun.isDimensionResolved())) {
                            // Width, height and baseline are saved before measure() overwrites
                            // them, so that changes can be detected afterwards.
                            int previousWidth = widget.getWidth();
                            int previousHeight = widget.getHeight();
                            int previousBaseline = widget.getBaselineDistance();
                            if (passIndex == 1) {
                                mode = BasicMeasure.Measure.USE_GIVEN_DIMENSIONS;
                            } else {
                                mode = BasicMeasure.Measure.TRY_GIVEN_DIMENSIONS;
                            }
                            boolean measured = measure(measurer, widget, mode);
                            // A measurer's request for another solver pass counts even when no
                            // size changed.
                            needsPass |= measured;
                            int width = widget.getWidth();
                            int height = widget.getHeight();
                            if (width != previousWidth) {
                                widget.setWidth(width);
                                // For a WRAP_CONTENT container, a widget whose right edge passes
                                // maxWidth grows it to that edge plus its right margin; for
                                // example, right 320 with margin 8 makes maxWidth 328.
                                if (wrapWidth && widget.getRight() > maxWidth) {
                                    maxWidth = Math.max(maxWidth, widget.getRight() + widget.getAnchor(ConstraintAnchor.Type.RIGHT).getMargin());
                                }
                                needsPass = true;
                            }
                            if (height != previousHeight) {
                                widget.setHeight(height);
                                // The same growth applies vertically, using the bottom edge and
                                // the bottom margin.
                                if (wrapHeight && widget.getBottom() > maxHeight) {
                                    maxHeight = Math.max(maxHeight, widget.getBottom() + widget.getAnchor(ConstraintAnchor.Type.BOTTOM).getMargin());
                                }
                                needsPass = true;
                            }
                            // A widget without a baseline never triggers a pass through a baseline
                            // change.
                            if (widget.hasBaseline() && previousBaseline != widget.getBaselineDistance()) {
                                needsPass = true;
                            }
                        }
                    }
                    // A round with no flag and no changed size or baseline ends the loop without
                    // another layout.
                    if (!needsPass) {
                        break;
                    }
                    // Trace: round 0 changes a width, so pass 1 lays out; round 1 still changes
                    // something, so pass 2 lays out, and passIndex 2 ends the loop without a third
                    // measure.
                    passIndex++;
                    solveLinearSystem(container, "intermediate pass", passIndex, startWidth, startHeight);
                }
            }
            container.setOptimizationLevel(savedLevel);
        }
        return 0L;
    }

    /**
     * Clears and refills variableDimensionsWidgets from the container's current children, then
     * invalidates the container's graph; solverMeasure calls this before reading the list size.
     */
    public void updateHierarchy(ConstraintWidgetContainer container) {
        this.variableDimensionsWidgets.clear();
        int size = container.mChildren.size();
        for (int index = 0; index < size; index++) {
            ConstraintWidget widget = (ConstraintWidget) container.mChildren.get(index);
            ConstraintWidget.DimensionBehaviour horizontal = widget.getHorizontalDimensionBehaviour();
            ConstraintWidget.DimensionBehaviour matchConstraint = ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT;
            // One MATCH_CONSTRAINT side is enough; for example, a FIXED width with a
            // MATCH_CONSTRAINT height is included.
            if (horizontal == matchConstraint || widget.getVerticalDimensionBehaviour() == matchConstraint) {
                this.variableDimensionsWidgets.add(widget);
            }
        }
        container.invalidateGraph();
    }
}
