package callanix;

import Ld.J_2;
import Ld.t_2;

import Rd.f;

import Td.m_2;

import android.content.Context;

import be.p_2;

import com.iab.omid.library.crackletech.Omid;

public final class OmidActivateCoroutine extends m_2 implements p_2 {
   public final Context context;

   public OmidActivateCoroutine(Context context, f completion) {
      super(2, completion);
      this.context = context;
   }

   @Override
   public final f create(Object value, f completion) {
      // Each call makes a new instance carrying the same context and the given completion.
      return new OmidActivateCoroutine(this.context, completion);
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      // Always builds a fresh copy via create and runs it with Ld.J_2.a as input.
      return ((OmidActivateCoroutine)this.create(scope, (f) completion)).invokeSuspend(J_2.a);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      Sd.c_2.getCOROUTINE_SUSPENDED();
      t_2.throwOnFailure(result);
      Omid.activate(this.context);
      return J_2.a;
   }
}
