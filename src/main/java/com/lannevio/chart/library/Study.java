package com.lannevio.chart.library;

import f.n.a.series.DerivedSeries;
import f.n.a.series.PairedSeries;
import f.n.a.series.SeriesNode;
import f.n.a.series.TimeSeries;

import java.util.ArrayList;
import java.util.List;

/**
 * One indicator on one chart: its name, parameters and colours, and its lines computed from a series
 * through f.n.a.series nodes that follow the bars (a tick that moves the last close recomputes the last
 * point of every line; a new bar adds one).
 */
final class Study {
    final String name;
    final Indicator indicator;
    final double[] params;
    final int[] colors;
    /** Lines in drawing order; for MACD the last one is drawn as bars. */
    final List<ArrayList<Double>> lines = new ArrayList<>();

    Study(String name, Indicator indicator, double[] params, int[] colors) {
        this.name = name;
        this.indicator = indicator;
        this.params = indicator.params(params);
        this.colors = colors == null || colors.length == 0 ? new int[]{0xFFF5A623, 0xFF4A90E2, 0xFFBD10E0} : colors;
    }

    boolean histogram(int line) {
        return indicator == Indicator.MACD && line == 2;
    }

    /** Computes the lines from the bars, which they then follow. */
    void attach(TimeSeries bars) {
        lines.clear();
        switch (indicator) {
            case MA:
            case EMA:
            case RSI:
                for (double p : params) {
                    Windowed s = new Windowed(indicator, new double[]{p}, bars);
                    s.setSource(bars);
                    lines.add(s.getValues());
                }
                break;
            case BOLL:
            case KDJ:
                Windowed w = new Windowed(indicator, params, bars);
                w.setSource(bars);
                lines.addAll(w.out.subList(0, 3));
                break;
            case MACD:
                Windowed fast = new Windowed(Indicator.EMA, new double[]{params[0]}, bars);
                Windowed slow = new Windowed(Indicator.EMA, new double[]{params[1]}, bars);
                Difference dif = new Difference(fast, slow, 1);
                Windowed dea = new Windowed(Indicator.EMA, new double[]{params[2]}, bars);
                dea.setSource(dif);
                Difference macd = new Difference(dif, dea, 2);
                // The differences fill once both of their sources have refreshed.
                fast.setSource(bars);
                slow.setSource(bars);
                lines.add(dif.out);
                lines.add(dea.getValues());
                lines.add(macd.out);
                break;
        }
    }

    /** The lines' values at a bar. */
    Double[] valuesAt(int index) {
        Double[] values = new Double[lines.size()];
        for (int i = 0; i < values.length; i++) {
            List<Double> line = lines.get(i);
            values[i] = index < line.size() ? line.get(index) : Double.NaN;
        }
        return values;
    }

    /**
     * A line computed bar by bar from its source's values (closes, or another line); out[0] is the line
     * and the other lists are further lines or the running state. When the source reports its last
     * value without having grown, that value replaces the last one instead of adding a point.
     */
    static final class Windowed extends DerivedSeries {
        final ArrayList<Double> in = new ArrayList<>();
        final List<ArrayList<Double>> out = new ArrayList<>();
        private final Indicator kind;
        private final double[] p;
        private final int n;
        private final TimeSeries bars;

        /** p: the period first, then BOLL's width or KDJ's two smoothing lengths. */
        Windowed(Indicator kind, double[] p, TimeSeries bars) {
            this.kind = kind;
            this.p = p;
            this.n = (int) p[0];
            this.bars = bars;
            for (int i = 0; i < 3; i++) {
                out.add(new ArrayList<>());
            }
        }

        @Override
        protected void addValue(Double value) {
            if (!in.isEmpty() && in.size() == getSource().getValues().size()) {
                removeValue(value);
            }
            in.add(value);
            compute(in.size() - 1);
        }

        @Override
        protected void removeValue(Double value) {
            in.remove(in.size() - 1);
            for (ArrayList<Double> o : out) {
                o.remove(o.size() - 1);
            }
        }

        @Override
        protected void clear() {
            in.clear();
            out.forEach(ArrayList::clear);
        }

        @Override
        public String getName() {
            return kind + "(" + n + ")";
        }

        @Override
        public ArrayList<Double> getValues() {
            return out.get(0);
        }

        private double prev(int line, int i, double otherwise) {
            return i > 0 ? out.get(line).get(i - 1) : otherwise;
        }

        private void compute(int i) {
            double x = in.get(i);
            int from = Math.max(0, i - n + 1);
            switch (kind) {
                case MA:
                    put(i < n - 1 ? Double.NaN : mean(from, i), 0, 0);
                    break;
                case EMA:
                    put(i == 0 ? x : (2 * x + (n - 1) * prev(0, i, x)) / (n + 1), 0, 0);
                    break;
                case BOLL: {
                    if (i < n - 1) {
                        put(Double.NaN, Double.NaN, Double.NaN);
                        break;
                    }
                    double mid = mean(from, i), var = 0;
                    for (int k = from; k <= i; k++) {
                        var += (in.get(k) - mid) * (in.get(k) - mid);
                    }
                    double width = p[1] * Math.sqrt(var / n);
                    put(mid, mid + width, mid - width);
                    break;
                }
                case RSI: {
                    // Wilder's smoothing of the gains (out[1]) and losses (out[2]), from zero.
                    double d = i == 0 ? 0 : x - in.get(i - 1);
                    double gain = (Math.max(d, 0) + (n - 1) * prev(1, i, 0)) / n;
                    double loss = (Math.max(-d, 0) + (n - 1) * prev(2, i, 0)) / n;
                    put(gain + loss == 0 ? Double.NaN : 100 * gain / (gain + loss), gain, loss);
                    break;
                }
                case KDJ: {
                    double hi = Double.NEGATIVE_INFINITY, lo = Double.POSITIVE_INFINITY;
                    for (int k = from; k <= i; k++) {
                        hi = Math.max(hi, bars.getHighs().get(k));
                        lo = Math.min(lo, bars.getLows().get(k));
                    }
                    double rsv = hi == lo ? 50 : (x - lo) / (hi - lo) * 100;
                    double k = (rsv + (p[1] - 1) * prev(0, i, 50)) / p[1];
                    double d = (k + (p[2] - 1) * prev(1, i, 50)) / p[2];
                    put(k, d, 3 * k - 2 * d);
                    break;
                }
                default:
                    throw new IllegalStateException(kind.name());
            }
        }

        private double mean(int from, int to) {
            double sum = 0;
            for (int k = from; k <= to; k++) {
                sum += in.get(k);
            }
            return sum / (to - from + 1);
        }

        private void put(double a, double b, double c) {
            out.get(0).add(a);
            out.get(1).add(b);
            out.get(2).add(c);
        }
    }

    /** factor * (first - second), point by point; a last point reported again replaces the last one. */
    static final class Difference extends PairedSeries {
        final ArrayList<Double> out = new ArrayList<>();
        private final SeriesNode first;
        private final double factor;

        Difference(SeriesNode first, SeriesNode second, double factor) {
            super(first, second);
            this.first = first;
            this.factor = factor;
        }

        @Override
        protected void addPoint(Double bar, Double signal) {
            if (!out.isEmpty() && out.size() == first.getValues().size()) {
                out.remove(out.size() - 1);
            }
            out.add(factor * (bar - signal));
        }

        @Override
        protected void removePoint(Double bar, Double signal) {
            out.remove(out.size() - 1);
        }

        @Override
        protected void clear() {
            out.clear();
        }

        @Override
        public String getName() {
            return "difference";
        }

        @Override
        public ArrayList<Double> getValues() {
            return out;
        }
    }
}
