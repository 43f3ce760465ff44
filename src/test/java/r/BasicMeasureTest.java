package r;

import static org.junit.Assert.*;

import androidx.constraintlayout.core.widgets.ConstraintWidget;
import androidx.constraintlayout.core.widgets.ConstraintWidget.DimensionBehaviour;
import androidx.constraintlayout.core.widgets.ConstraintWidgetContainer;
import androidx.constraintlayout.core.widgets.analyzer.BasicMeasure;

import java.util.*;

import org.junit.Test;

public class BasicMeasureTest {
    @Test
    public void widgetsAreMeasuredThroughTheContainersMeasurer() {
        ConstraintWidgetContainer container = new ConstraintWidgetContainer(0, 0, 100, 100);
        ConstraintWidget fixed = new ConstraintWidget(0, 0, 10, 10);
        ConstraintWidget matching = new ConstraintWidget(0, 0, 10, 10);
        matching.setHorizontalDimensionBehaviour(DimensionBehaviour.MATCH_CONSTRAINT);
        matching.setVerticalDimensionBehaviour(DimensionBehaviour.MATCH_CONSTRAINT);
        container.add(fixed);
        container.add(matching);
        List<String> calls = new ArrayList<>();
        container.setMeasurer(new BasicMeasure.Measurer() {
            public void measure(ConstraintWidget widget, BasicMeasure.Measure measure) {
                calls.add((widget == fixed ? "fixed " : "matching ") + measure.measureStrategy);
                measure.measuredWidth = 42;
                measure.measuredHeight = 24;
            }

            public void didMeasures() {
                calls.add("done");
            }
        });
        new b_2(container).solverMeasure(container, 0, 0, 0, 0, 100, 0, 100, 0, 0);
        // measured before solving, then re-measured with the size the solver gave
        assertEquals(Arrays.asList("fixed " + BasicMeasure.Measure.SELF_DIMENSIONS, "done"), calls.subList(0, 2));
        assertEquals("matching " + BasicMeasure.Measure.TRY_GIVEN_DIMENSIONS, calls.get(calls.size() - 1));
        assertEquals(42, fixed.getWidth());
        assertEquals(24, fixed.getHeight());
    }
}
