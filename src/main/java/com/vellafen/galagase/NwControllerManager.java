/*
 * Connects game controllers through NwInputControllerLib. Both HID and MOGA controllers share one
 * delegate. Button and left-thumbstick events become key codes sent to the renderer's
 * nativeKeyPressed and nativeKeyReleased, and connect, disconnect and low-power events go to
 * main.s_main.onStateEvent. Every callback does nothing unless main.m_bEnableController is set.
 * The static down flags in GameKey record which keys are held, so that a direction is pressed once
 * and not on every axis update.
 */
package com.vellafen.galagase;

import android.view.KeyEvent;

import com.zenlelor.input.ElementState;
import com.zenlelor.input.NWIC_Element;
import com.zenlelor.input.NWIC_Type;
import com.zenlelor.input.NwInputControllerDelegate;
import com.zenlelor.input.NwInputControllerLib;

public class NwControllerManager 
{
	public enum ControllerType
	{
		HID_CONTROLLER,
		MOGA_CONTROLLER,
		HID_AND_MOGA_CONTROLLER,
	}

	/**
	 * Because this is a constant false, Log.d and Log.w never print, and only Log.e writes to the
	 * system log.
	 */
	private final static boolean m_bDebugMode = false;
	
	public static class Log
	{
		public static void d(final String sTag, final String sMsg)
		{
			if (m_bDebugMode && sMsg != null)
			{
				// The tag is added to the message text as well as passed as the log tag.
				android.util.Log.d(sTag, sTag + "/ " + sMsg);
			}
		}

		public static void w(final String sTag, final String sMsg)
		{
			if (m_bDebugMode && sMsg != null)
			{
				android.util.Log.w(sTag, sTag + "/ " + sMsg);
			}
		}

		public static void e(final String sTag, final String sMsg)
		{
			if (sMsg != null)
			{
				android.util.Log.e(sTag, sTag + "/ " + sMsg);
			}
		}
	}

	private static NwInputControllerDelegate m_NwController = new NwInputControllerDelegate()
	{
		// Dead zone of the thumbstick
		public static final float DIF_NEG = -.1F;
		public static final float DIF_POS = .1F;

		@Override
		public void controllerConnected(int playerNumber)
		{
			if (main.m_bEnableController)
			{
				Log.d("NwControllerManager", "CONTROLLER_STATE_CONNECTED: controlType = "+NwInputControllerLib.getMogaControllerType());
				main.s_main.onStateEvent(NwInputControllerLib.getMogaControllerType(), 1, false);
			}
		}

		@Override
		public void controllerDisconnected(int playerNumber)
		{
			if (main.m_bEnableController)
			{
				Log.d("NwControllerManager", "CONTROLLER_STATE_DISCONNECTED");
				main.s_main.onStateEvent(NwInputControllerLib.getMogaControllerType(), 0, true);
			}
		}

		@Override
		public void controllerLowPower(int powerLevel)
		{
			if (main.m_bEnableController)
			{
				Log.d("NwControllerManager", "CONTROLLER_STATE_POWER_LOW");

				// Slot 0 is checked before slot 1, and only the first connected one is reported.
				// If neither is connected, no event is sent.
				if(isControllerConnected(0))
				{
					main.s_main.onStateEvent(0, 3, true);
				}
				else if(isControllerConnected(1))
				{
					main.s_main.onStateEvent(1, 3, true);
				}
			}

		}

		@Override
		public void togglePauseResume(ElementState state)
		{
		}

		@Override
		public void buttonChanged(ElementState state)
		{
			if (main.m_bEnableController)
			{
				GameKey gamekey;
				switch (state.element)
				{
				case NWIC_BUTTON_0:
					gamekey = GameKey.KEY_X;
					break;
				case NWIC_BUTTON_1:
					gamekey = GameKey.KEY_Y;
					break;
				case NWIC_DPAD_UP:
					gamekey = GameKey.KEY_UP;
					break;
				case NWIC_DPAD_DOWN:
					gamekey = GameKey.KEY_DOWN;
					break;
				case NWIC_DPAD_LEFT:
					gamekey = GameKey.KEY_LEFT;
					break;
				case NWIC_DPAD_RIGHT:
					gamekey = GameKey.KEY_RIGHT;
					break;
				// Any other element, such as a further button or a trigger, is ignored and no key
				// event is sent.
				default:
					return;
				}
				if (state.isPressed)
				{
					main.s_main.m_view.m_renderer.nativeKeyPressed(gamekey.code);
					gamekey.down = true;
				}
				else
				{
					main.s_main.m_view.m_renderer.nativeKeyReleased(gamekey.code);
					gamekey.down = false;
				}
				// Face buttons are never kept as held
				if(state.element == NWIC_Element.NWIC_BUTTON_1 ||
					state.element == NWIC_Element.NWIC_BUTTON_0)
				{
					gamekey.down = false;
				}
			}
		}

		@Override
		public void axisChanged(ElementState state)
		{
			if (main.m_bEnableController)
			{
				// Thumbstick input is only turned into keys in game mode, and only for the left
				// stick.
				if (main.m_sControllerMode == main.ControllerMode.CONTROLLER_MODE_GAME)
				{
                    if (state.element == NWIC_Element.NWIC_LEFT_THUMBSTICK_AXIS)
                    {
						// A press is sent only when the key is not already marked down. For
						// example, axisX 0.5 presses right, a later 0.6 sends nothing, and 0.05
						// releases both left and right.
						if(state.axisX > DIF_POS && (!GameKey.KEY_RIGHT.down))
						{
							GameKey.KEY_RIGHT.down = true;
							GameKey.KEY_LEFT.down = false;
							main.s_main.m_view.m_renderer.nativeKeyPressed(GameKey.KEY_RIGHT.code);
						}
						else if(state.axisX < DIF_NEG && (!GameKey.KEY_LEFT.down))
						{
							GameKey.KEY_RIGHT.down = false;
							GameKey.KEY_LEFT.down = true;
							main.s_main.m_view.m_renderer.nativeKeyPressed(GameKey.KEY_LEFT.code);
						}
						else if(state.axisX > DIF_NEG && state.axisX < DIF_POS)
						{
							GameKey.KEY_RIGHT.down = false;
							GameKey.KEY_LEFT.down = false;
							main.s_main.m_view.m_renderer.nativeKeyReleased(GameKey.KEY_RIGHT.code);
							main.s_main.m_view.m_renderer.nativeKeyReleased(GameKey.KEY_LEFT.code);
						}

						// A positive Y value maps to down and a negative one to up.
						if(state.axisY > DIF_POS && (!GameKey.KEY_DOWN.down))
						{
							GameKey.KEY_UP.down = false;
							GameKey.KEY_DOWN.down = true;
							main.s_main.m_view.m_renderer.nativeKeyPressed(GameKey.KEY_DOWN.code);
						}
						else if(state.axisY < DIF_NEG && (!GameKey.KEY_UP.down))
						{
							GameKey.KEY_UP.down = true;
							GameKey.KEY_DOWN.down = false;
							main.s_main.m_view.m_renderer.nativeKeyPressed(GameKey.KEY_UP.code);
						}
						else if(state.axisY > DIF_NEG && state.axisY < DIF_POS)
						{
							GameKey.KEY_UP.down = false;
							GameKey.KEY_DOWN.down = false;
							main.s_main.m_view.m_renderer.nativeKeyReleased(GameKey.KEY_UP.code);
							main.s_main.m_view.m_renderer.nativeKeyReleased(GameKey.KEY_DOWN.code);
						}
					}
				}
			}
		}
	};

	public static void onCreate(ControllerType sEnableControllerType)
	{
		// The library is set up even when controllers are disabled, but no controller is
		// registered in that case.
		NwInputControllerLib.onCreate(main.s_main);

		if (!main.m_bEnableController)
		{
			return;
		}

		switch (sEnableControllerType)
		{
		case HID_CONTROLLER:
			NwInputControllerLib.addInputController(NWIC_Type.NWIC_TYPE_HID, main.s_main.m_view, m_NwController);
			// For HID controllers the library is also told to turn d-pad motion into key events.
			NwInputControllerLib.setDpadGeneratesKeyEventOnMotionEvent(true);
			break;
		case MOGA_CONTROLLER:
			NwInputControllerLib.addInputController(NWIC_Type.NWIC_TYPE_MOGA, main.s_main.m_view, m_NwController);
			break;
		case HID_AND_MOGA_CONTROLLER:
			NwInputControllerLib.addInputController(NWIC_Type.NWIC_TYPE_HID, main.s_main.m_view, m_NwController);
			NwInputControllerLib.addInputController(NWIC_Type.NWIC_TYPE_MOGA, main.s_main.m_view, m_NwController);
			break;
		default:
			break;
		}
	}

	public static void onPause()
	{
		NwInputControllerLib.onPause();
	}

	public static void onResume()
	{
		NwInputControllerLib.onResume();
	}

	public static void onDestroy()
	{
		NwInputControllerLib.onDestroy();
	}

	public static boolean isControllerConnected(int cType)
	{
		boolean bRet = false;
		if (!main.m_bEnableController)
		{
			bRet = false;
		}
		else
		{
			switch (cType)
			{
			case 0:
			case 1:
				// Slots 0 and 1 are MOGA player slots, and a result of -1 from the library means
				// that slot has nothing connected. Type 3 asks about HID controllers, and any
				// other value gives false.
				bRet = (NwInputControllerLib.getMogaControllerConnected(cType) == -1 ? false : true);
				break;
			case 3:
				bRet = NwInputControllerLib.isHidControllerConnected();
				break;
			default:
				break;
			}
		}
		return bRet;
	}

	public static boolean isAnyControllerConnected()
	{
		boolean bRet = false;
		if (!main.m_bEnableController)
		{
			bRet = false;
		}
		else
		{
			// Slot 1 is checked first, then slot 0, then HID. Checking stops at the first one that
			// is connected.
			bRet = isControllerConnected(1);
			if (!bRet)
			{
				bRet = isControllerConnected(0);
			}
			if (!bRet)
			{
				bRet = isControllerConnected(3);
			}
		}
		return bRet;
	}

	public static boolean IsSpecificGamestickController()
	{
		// Always returns true, whatever controllers are connected.
		return true;
	}

	public static void forceSendControllerStateChanged()
	{
		if (main.m_bEnableController)
		{
			if (isAnyControllerConnected())
			{
				// Calls the delegate directly to report the current connection state again. The
				// player number 0 is not read by either callback.
				m_NwController.controllerConnected(0);
			}
			else
			{
				m_NwController.controllerDisconnected(0);
			}
		}
	}

	enum GameKey
	{
		KEY_UP(KeyEvent.KEYCODE_DPAD_UP),
		KEY_LEFT(KeyEvent.KEYCODE_DPAD_LEFT),
		KEY_DOWN(KeyEvent.KEYCODE_DPAD_DOWN),
		KEY_RIGHT(KeyEvent.KEYCODE_DPAD_RIGHT),
		KEY_Y(108),
		KEY_X(109);

		/**
		 * Each constant's flag is shared by all callers for the whole process. Button and axis
		 * handling both read and write it.
		 */
		public boolean down;
		public final int code;

		GameKey(int code)
		{
			this.code = code;
		}
	}
}
