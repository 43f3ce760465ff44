package r;

import java.util.ArrayList;

public class b_2 {
    private q.f_2 c;
    private a_2 b = new a_2();
    private final ArrayList<q.e_2> a = new ArrayList<>();

    /**
     * One reusable measure record. k, l and m are the pass codes 0, 1 and 2 placed in j.
     */
    public static class a_2 {
        public static int k;
        public static int l = 1;
        public static int m = 2;
        public q.e_2.b_2 a;
        public int d;
        public int j;
        public int g;
        public boolean h;
        public int f;
        public boolean i;
        public int e;
        public q.e_2.b_2 b;
        public int c;
    }

    public interface b_3 {
        void b();

        void a(q.e_2 widget, a_2 measure);
    }

    public b_2(q.f_2 container) {
        this.c = container;
    }

    /**
     * Fills the shared record b, lets the measurer size the widget, copies e, f, h and g back,
     * then resets j to k and returns the measurer's i flag. Because b is reused, the measurer must
     * set all four outputs on every call, or the previous widget's values are applied.
     */
    private boolean a(b_3 measurer, q.e_2 widget, int pass) {
        this.b.a = widget.y();
        this.b.b = widget.R();
        this.b.c = widget.U();
        this.b.d = widget.v();
        a_2 measure = this.b;
        measure.i = false;
        measure.j = pass;
        boolean horizontalMatch = measure.a == q.e_2.b_2.MATCH_CONSTRAINT;
        boolean verticalMatch = measure.b == q.e_2.b_2.MATCH_CONSTRAINT;
        boolean horizontalRatio = horizontalMatch && widget.d0 > 0.0f;
        boolean verticalRatio = verticalMatch && widget.d0 > 0.0f;
        if (horizontalRatio && widget.y[0] == 4) {
            measure.a = q.e_2.b_2.FIXED;
        }
        if (verticalRatio && widget.y[1] == 4) {
            measure.b = q.e_2.b_2.FIXED;
        }
        measurer.a(widget, measure);
        widget.g1(this.b.e);
        widget.I0(this.b.f);
        widget.H0(this.b.h);
        widget.x0(this.b.g);
        a_2 result = this.b;
        result.j = a_2.k;
        return result.i;
    }

    /**
     * Measures widgets once before solving. It skips q.g_2, q.a_2 and j0() widgets and, under flag
     * 64, widgets whose runs are both resolved. measurer.b() is called once after the loop.
     */
    private void b(q.f_2 container) {
        boolean alreadyMeasured;
        boolean skip;
        int size = container.L0.size();
        boolean skipResolved = container.O1(64);
        b_3 measurer = container.E1();
        for (int index = 0; index < size; index++) {
            q.e_2 widget = (q.e_2) container.L0.get(index);
            if (!(widget instanceof q.g_2) && !(widget instanceof q.a_2) && !widget.j0()) {
                if (skipResolved) {
                    p_2 horizontalRun = widget.e;
                    if (horizontalRun != null) {
                        p_2 verticalRun = widget.f;
                        if (verticalRun != null && horizontalRun.e.j && verticalRun.e.j) {
                            continue;
                        }
                    }
                }
                q.e_2.b_2 horizontal = widget.s(0);
                skip = true;
                q.e_2.b_2 vertical = widget.s(1);
                q.e_2.b_2 matchConstraint = q.e_2.b_2.MATCH_CONSTRAINT;
                // If both sides are MATCH_CONSTRAINT and neither w nor x is 1, the widget is
                // skipped here. d() re-measures it from list a.
                if (horizontal != matchConstraint || widget.w == 1 || vertical != matchConstraint || widget.x == 1) {
                    alreadyMeasured = false;
                } else {
                    alreadyMeasured = true;
                }
                // Under flag 1, a widget with one MATCH_CONSTRAINT side at w or x of 0, the other
                // side not matching and g0() false is also skipped.
                if (!alreadyMeasured && container.O1(1)) {
                    if (horizontal == matchConstraint && widget.w == 0 && vertical != matchConstraint && !widget.g0()) {
                        alreadyMeasured = true;
                    }
                    if (vertical == matchConstraint && widget.x == 0 && horizontal != matchConstraint && !widget.g0()) {
                        alreadyMeasured = true;
                    }
                    // A ratio-constrained widget is always left out of this pass
                    if (horizontal != matchConstraint && vertical != matchConstraint || !(widget.d0 > 0.0f)) {
                        skip = alreadyMeasured;
                    }
                } else {
                    skip = alreadyMeasured;
                }
                if (!skip) {
                    a(measurer, widget, a_2.k);
                }
            }
        }
        measurer.b();
    }

    /**
     * G() and F() are read before being zeroed, so the same values are restored once the size is
     * set.
     */
    private void c(q.f_2 container, String name, int pass, int width, int height) {
        int minWidth = container.G();
        int minHeight = container.F();
        container.W0(0);
        container.V0(0);
        container.g1(width);
        container.I0(height);
        container.W0(minWidth);
        container.V0(minHeight);
        this.c.S1(pass);
        this.c.o1();
    }

    /**
     * Tries the solver path first. It falls back to measuring widgets unless both dimensions were
     * solved.
     */
    public long d(q.f_2 container, int optimization, int paddingX, int paddingY, int widthMode, int widthSize, int heightMode, int heightSize, int lastWidth, int lastHeight) {
        boolean directMeasure;
        boolean solved;
        int solvedDimensions;
        int mode;
        b_3 measurer = container.E1();
        int size = container.L0.size();
        int startWidth = container.U();
        int startHeight = container.v();
        boolean optimizeGraph = q.j_2.b(optimization, 128);
        // Direct measurement needs optimization bit 128 or 64. Any widget with g0() or i0() turns
        // it off.
        if (!optimizeGraph && !q.j_2.b(optimization, 64)) {
            directMeasure = false;
        } else {
            directMeasure = true;
        }
        if (directMeasure) {
            int index = 0;
            while (true) {
                if (index >= size) {
                    directMeasure = true;
                    break;
                }
                q.e_2 widget = (q.e_2) container.L0.get(index);
                q.e_2.b_2 horizontal = widget.y();
                q.e_2.b_2 matchConstraint = q.e_2.b_2.MATCH_CONSTRAINT;
                boolean horizontalMatch = horizontal == matchConstraint;
                boolean verticalMatch = widget.R() == matchConstraint;
                boolean ratio = horizontalMatch && verticalMatch && widget.t() > 0.0f;
                if (widget.g0() && ratio) {
                    directMeasure = false;
                    break;
                }
                if (widget.i0() && ratio) {
                    directMeasure = false;
                    break;
                }
                if (widget.g0() || widget.i0()) {
                    directMeasure = false;
                    break;
                }
                index++;
            }
        }
        if (directMeasure) {
            boolean solverFlag = n.d_2.r;
        }
        // The solver path runs only when both modes are 1073741824, or when bit 128 is set. Each
        // side in mode 1073741824 is first capped at E() or D().
        boolean canSolve = directMeasure && (widthMode == 1073741824 && heightMode == 1073741824 || optimizeGraph);
        if (!canSolve) {
            solvedDimensions = 0;
            solved = false;
        } else {
            int width = Math.min(container.E(), widthSize);
            int height = Math.min(container.D(), heightSize);
            if (widthMode == 1073741824 && container.U() != width) {
                container.g1(width);
                container.H1();
            }
            if (heightMode == 1073741824 && container.v() != height) {
                container.I0(height);
                container.H1();
            }
            // solvedDimensions counts the sides that were solved. Anything short of 2 sends the
            // layout through the measuring fallback below.
            if (widthMode == 1073741824 && heightMode == 1073741824) {
                solved = container.B1(optimizeGraph);
                solvedDimensions = 2;
            } else {
                solved = container.C1(optimizeGraph);
                if (widthMode == 1073741824) {
                    solved = container.D1(optimizeGraph, 0) & solved;
                    solvedDimensions = 1;
                } else {
                    solvedDimensions = 0;
                }
                if (heightMode == 1073741824) {
                    solved = container.D1(optimizeGraph, 1) & solved;
                    solvedDimensions++;
                }
            }
            if (solved) {
                container.l1(widthMode == 1073741824, heightMode == 1073741824);
            }
        }
        if (!solved || solvedDimensions != 2) {
            // The F1() value is restored by R1() once the fallback ends, whatever the passes
            // changed.
            int savedLevel = container.F1();
            if (size > 0) {
                b(container);
            }
            e(container);
            int matchCount = this.a.size();
            if (size > 0) {
                // startWidth and startHeight were read before the solver path could resize the
                // container, so every pass starts from the original size.
                c(container, "First pass", 0, startWidth, startHeight);
            }
            if (matchCount > 0) {
                q.e_2.b_2 horizontal = container.y();
                q.e_2.b_2 wrapContent = q.e_2.b_2.WRAP_CONTENT;
                boolean wrapWidth = horizontal == wrapContent;
                boolean wrapHeight = container.R() == wrapContent;
                int maxWidth = Math.max(container.U(), this.c.G());
                int maxHeight = Math.max(container.v(), this.c.F());
                for (int index = 0; index < matchCount; index++) {
                    q.e_2 widget = this.a.get(index);
                }
                int passIndex = 0;
                // There are at most two re-measure passes, using code l and then m. A pass repeats
                // only if the measurer flagged it, a size changed, or an X() widget's n() value
                // changed.
                while (passIndex < 2) {
                    boolean needsPass = false;
                    for (int index = 0; index < matchCount; index++) {
                        q.e_2 widget = this.a.get(index);
                        // Skips q.h_2, q.g_2 and widgets whose T() is 8. When the solver ran, it
                        // also skips widgets with both runs resolved.
                        if (!(widget instanceof q.h_2) && !(widget instanceof q.g_2) && widget.T() != 8 && (!canSolve || !widget.e.e.j || !widget.f.e.j)) {
                            int previousWidth = widget.U();
                            int previousHeight = widget.v();
                            int previousBaseline = widget.n();
                            if (passIndex == 1) {
                                mode = a_2.m;
                            } else {
                                mode = a_2.l;
                            }
                            boolean measured = a(measurer, widget, mode);
                            needsPass |= measured;
                            int width = widget.U();
                            int height = widget.v();
                            if (width != previousWidth) {
                                widget.g1(width);
                                if (wrapWidth && widget.K() > maxWidth) {
                                    maxWidth = Math.max(maxWidth, widget.K() + widget.m(q.d_2.b_2.RIGHT).e());
                                }
                                needsPass = true;
                            }
                            if (height != previousHeight) {
                                widget.I0(height);
                                if (wrapHeight && widget.p() > maxHeight) {
                                    maxHeight = Math.max(maxHeight, widget.p() + widget.m(q.d_2.b_2.BOTTOM).e());
                                }
                                needsPass = true;
                            }
                            if (widget.X() && previousBaseline != widget.n()) {
                                needsPass = true;
                            }
                        }
                    }
                    if (!needsPass) {
                        break;
                    }
                    passIndex++;
                    c(container, "intermediate pass", passIndex, startWidth, startHeight);
                }
            }
            container.R1(savedLevel);
        }
        return 0L;
    }

    /**
     * Rebuilt from scratch on each call, so widgets that lost MATCH_CONSTRAINT on both sides drop
     * out.
     */
    public void e(q.f_2 container) {
        this.a.clear();
        int size = container.L0.size();
        for (int index = 0; index < size; index++) {
            q.e_2 widget = (q.e_2) container.L0.get(index);
            q.e_2.b_2 horizontal = widget.y();
            q.e_2.b_2 matchConstraint = q.e_2.b_2.MATCH_CONSTRAINT;
            if (horizontal == matchConstraint || widget.R() == matchConstraint) {
                this.a.add(widget);
            }
        }
        container.H1();
    }
}
