package c.a.s1;

import c.a.m0;
import c.a.n0;
import c.a.u0;

import java.util.Map;

public final class b_2 extends n0 {
    @Override // c.a.n0
    public int c() {
        return 5;
    }

    @Override // c.a.n0
    public boolean d() {
        return true;
    }

    @Override // c.a.n0
    public String b() {
        return "round_robin";
    }

    @Override // c.a.n0
    public m0 a(m0.d_2 helper) {
        return new c.a.s1.a_2(helper);
    }

    @Override // c.a.n0
    public u0.c_2 e(Map<String, ?> map) {
        return u0.c_2.a("no service config");
    }
}
